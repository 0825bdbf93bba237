/*
 * Exposes the app's custom C2D_MESSAGE permission name as a string constant.
 */
package br.com.cyrorel.triunfoconcepa;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="br.com.cyrorel.triunfoconcepa.permission.C2D_MESSAGE";
    }
}
