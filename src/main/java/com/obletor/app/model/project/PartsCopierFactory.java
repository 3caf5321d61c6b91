/*
 * Singleton factory that makes a new PartsCopier for whichever AudioProject is passed in.
 */
package com.obletor.app.model.project;

import com.google.inject.Singleton;

@Singleton
public class PartsCopierFactory {

    public PartsCopier createPartsCopier(AudioProject audioProject) {
        return new PartsCopier(audioProject);
    }
}
