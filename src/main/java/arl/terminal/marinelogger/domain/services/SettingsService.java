/*
 * Passes settings reads through to the SettingsDBRepository it is given. Each call queries the
 * database again, with no caching.
 */
package arl.terminal.marinelogger.domain.services;

import arl.terminal.marinelogger.db.SettingsDBRepository;
import arl.terminal.marinelogger.domain.entities.Setting;

public class SettingsService {
    private final SettingsDBRepository settingsRepository;

    public SettingsService(SettingsDBRepository settingsRepository) {
        this.settingsRepository = settingsRepository;
    }

    /**
     * Null when no settings are stored.
     */
    public Setting getSettings() {
        return settingsRepository.getSettings();
    }
}
