/*
 * Dagger component whose only bindings come from ArlServiceModule; it exposes none itself.
 */
package com.zaldalor.shipping.android.ioc;

import dagger.Component;

@Component(modules = ArlServiceModule.class)
public interface ArlComponent {
}
