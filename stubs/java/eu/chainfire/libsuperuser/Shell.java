/*
 * Stand-in for libsuperuser's root shell (eu.chainfire:libsuperuser), which no registry here
 * serves. The device's su binary is not rebuilt: the command is only logged, never executed on
 * this machine, and no output comes back.
 */
package eu.chainfire.libsuperuser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Shell {

    public static class SU {

        public static List<String> run(String command) {
            Log.i(Shell.class.getSimpleName(), "SU (stand-in, not executed): " + command);
            // Never null here; libsuperuser returns null when su fails.
            return new ArrayList<>();
        }
    }
}
