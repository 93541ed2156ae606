package arl.terminal.marinelogger;

/**
 * Base of the per-flavor settings.
 */
public class ServerFlavorSettings {
}
