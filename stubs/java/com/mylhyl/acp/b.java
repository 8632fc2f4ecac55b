// Part of the acp stand-in (see a).
package com.mylhyl.acp;

import java.util.List;

public interface b {
    /** All asked permissions are granted. */
    void a();

    /** These permissions are refused. */
    void b(List<String> permissions);
}
