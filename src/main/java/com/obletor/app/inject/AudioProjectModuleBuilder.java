/*
 * Collects the app modules in the inherited list and keeps one AudioProjectGuiceModule in a
 * separate project list, which getProjectModules returns as an array. Binding removal covers the
 * inherited modules, the app module and this project module.
 */
package com.obletor.app.inject;

import com.google.inject.Module;
import com.obletor.app.model.project.AudioProjectGuiceModule;

import java.util.ArrayList;
import java.util.List;

public class AudioProjectModuleBuilder extends AppModuleBuilder {

    private final List<Module> projectModules = new ArrayList<>();

    private final AudioProjectGuiceModule audioProjectGuiceModule = new AudioProjectGuiceModule();

    public Module[] getProjectModules() {
        return projectModules.toArray(new Module[projectModules.size()]);
    }

    public boolean addProjectModules() {
        addAppModules();
        // Each call appends the same module instance again, and the app modules again too; the
        // result is always true because ArrayList.add always returns true.
        return projectModules.add(audioProjectGuiceModule);
    }

    @Override
    public <T> void removeExistingBindings(Class<T> clazz) {
        super.removeExistingBindings(clazz);
        audioProjectGuiceModule.removeBindingFor(clazz);
    }
}
