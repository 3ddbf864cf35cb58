package com.sellenix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.sellenix.permission.C2D_MESSAGE";
    }
}
