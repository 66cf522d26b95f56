// Stand-in for the LinkedIn mobile SDK (com.linkedin.platform): the permissions a sign-in asks for.
package com.linkedin.platform.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class Scope {

    public static final class LIPermission {
        private final String name;

        LIPermission(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final LIPermission R_BASICPROFILE = new LIPermission("r_basicprofile");
    public static final LIPermission R_EMAILADDRESS = new LIPermission("r_emailaddress");

    private final Set<LIPermission> permissions;

    private Scope(Set<LIPermission> permissions) {
        this.permissions = permissions;
    }

    public static Scope build(LIPermission... permissions) {
        return new Scope(Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(permissions))));
    }

    /** Whether this scope grants the permission. */
    public boolean contains(LIPermission permission) {
        return permissions.contains(permission);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (LIPermission p : permissions) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(p.getName());
        }
        return sb.toString();
    }
}
