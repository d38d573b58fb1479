/*
 * A serializable callback that hands back a result code and an untyped result so that a load can
 * continue.
 */
package managers.other;

import java.io.Serializable;

public interface MusicCallback extends Serializable {
    void continueLoad(int resultCode, Object result);
}
