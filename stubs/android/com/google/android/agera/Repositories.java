// Stand-in for the Agera library (com.google.android.agera), written from this app's calls.
package com.google.android.agera;

import com.google.android.agera.RepositoryCompilerStates.REventSource;

public final class Repositories {

    private Repositories() {
    }

    /**
     * Begins building a repository that holds initialValue until its first run gives another.
     */
    @SuppressWarnings("unchecked")
    public static <T> REventSource<T> repositoryWithInitialValue(T initialValue) {
        return new RepositoryCompiler(initialValue);
    }
}
