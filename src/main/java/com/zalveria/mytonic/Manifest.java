package com.zalveria.mytonic;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Package-qualified name of the C2D_MESSAGE permission as a constant.
         */
        public static final String C2D_MESSAGE="com.zalveria.mytonic.permission.C2D_MESSAGE";
    }
}
