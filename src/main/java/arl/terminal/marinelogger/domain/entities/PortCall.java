package arl.terminal.marinelogger.domain.entities;

import java.io.Serializable;

/**
 * A ship's call at a port; its id keys the milestone logs made during it.
 */
public class PortCall implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String id;

    public PortCall(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
