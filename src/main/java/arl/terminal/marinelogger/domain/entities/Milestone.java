package arl.terminal.marinelogger.domain.entities;

import java.io.Serializable;

/**
 * A milestone of a port call, such as arrival or start of cargo.
 */
public class Milestone implements Serializable {
    private static final long serialVersionUID = 1L;
}
