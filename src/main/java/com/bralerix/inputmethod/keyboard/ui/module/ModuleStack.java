/*
 * Keeps a back stack of Module objects whose views live in one container, and drives their
 * lifecycle callbacks. pushModule calls onHide on the current top and pushes a module built or
 * reused by createModule. popModule closes the top and calls onShow on the one beneath it.
 * Single-instance modules closed through closeModule are parked in singleInstances by class name,
 * and createModule takes them back with onNewIntent instead of building new ones. clearToRoot and
 * destroyAll destroy modules outright. Back, pause and resume go only to the top module.
 */
package com.bralerix.inputmethod.keyboard.ui.module;

import android.content.Intent;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.ui.module.base.Module;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Stack of modules shown inside a container view.
 * Closed single-instance modules are kept for reuse instead of being destroyed.
 */
public class ModuleStack {
    /**
     * Covered modules get only onHide, and their views stay in the container; only the top module
     * is shown.
     */
    public  Stack<Module> modules = new Stack<>();
    private ViewGroup    container;
    /**
     * Filled with module.getClass().getName() but read with type.getClassName(), so a ModuleType's
     * class name must equal its module's runtime class name for reuse to work.
     */
    private Map<String, Module> singleInstances = new HashMap<>();

    public ModuleStack(ViewGroup parent) {
        container = parent;
    }

    private void showModule(Module module) {
        module.onShow();
    }

    private Module createModule(ModuleType type, Intent intent) {
        Module module = null;
        // On reuse the parked instance gets onNewIntent and leaves the map, so it is never held in
        // both the map and the stack.
        if (Module.LaunchMode.SINGLEINSTANCE == type.getLifecycle()) {
            module = singleInstances.get(type.getClassName());
            if (module != null) {
                module.onNewIntent(intent);
                singleInstances.remove(type.getClassName());
            }
        }

        // A fresh module gets applyIntent before createView, so the view is built with the
        // intent's data.
        if (module == null) {
            module = type.createModule();
            module.applyIntent(intent);
            module.view = module.createView(container);
        }

        // A parked module's view was removed in closeModule, so it is added back here; the parent
        // check keeps addView from adding a view that already has a parent.
        if (module.view.getParent() == null) {
            container.addView(module.view);
        }

        // onShow is called here, so pushModule does not call showModule itself.
        module.onShow();
        return module;
    }

    private void hideModule(Module module) {
        module.onHide();
    }


    private void closeModule(Module module) {
        module.onHide();
        container.removeView(module.view);
        // Parking depends on the module's own getLaunchMode, while reuse in createModule checks
        // type.getLifecycle(); both must report SINGLEINSTANCE for a module to be parked and then
        // reused.
        if (module.getLaunchMode() != Module.LaunchMode.SINGLEINSTANCE) {
            module.onDestroy();
        } else {
            singleInstances.put(module.getClass().getName(), module);
        }
    }


    /**
     * Unlike popToRoot, destroys single-instance modules as well and drops any parked copy of
     * their class.
     */
    public ModuleStack clearToRoot() {
        while (modules.size() > 1) {
            Module module = modules.peek();
            module.onHide();
            container.removeView(module.view);
            singleInstances.remove(module.getClass().getName());
            module.onDestroy();
            modules.pop();
        }
        return this;
    }

    public ModuleStack popModule(ModuleType type) {
        if (modules.isEmpty()) {
            return this;
        }

        // Only the top is popped, and only when its class matches type; for example, popModule(X)
        // with Y on top leaves the stack unchanged.
        if (modules.peek().getClass().getName().equals(type.getClassName())) {
            if (modules.size() > 0) {
                closeModule(modules.peek());
                modules.pop();            // Pop out.
            }

            if (modules.size() > 0) {
                showModule(modules.peek());
            }
        }
        return this;
    }

    public ModuleStack pushModule(ModuleType type, Intent intent) {
        if (modules.size() > 0) {
            // Single-instance module already on top: don't create a new instance
            if (type.getLifecycle() == Module.LaunchMode.SINGLEINSTANCE &&
                    type.getClassName().contentEquals(modules.peek().getClass().getName())) {
                return this;
            }

            hideModule(modules.peek());
        }
        modules.push(createModule(type, intent));
        return this;
    }

    /**
     * Stack iterates from the bottom, so the lowest matching module is returned. The cast is
     * unchecked, so the caller's T must match.
     */
    public <T extends Module> T findModule(ModuleType type) {
        for (Module module : modules) {
            if (module.getClass().getName().equals(type.getClassName())) {
                return (T) module;
            }
        }
        return null;
    }

    public ModuleStack popToRoot() {
        while (modules.size() > 1) {
            closeModule(modules.peek());
            modules.pop();
        }
        return this;
    }

    public Module currentModule() {
        if (modules.size() > 0) {
            return modules.peek();
        }
        return null;
    }

    public void destroyAll() {
        while (modules.size() > 0) {
            Module module = modules.peek();
            module.onHide();
            container.removeView(module.view);
            module.onDestroy();
            modules.pop();
        }

        // Parked modules already got onHide when they were closed, so here they only get
        // onDestroy; clearing the map leaves the stack usable again.
        for (Module module : singleInstances.values()) {
            module.onDestroy();
        }
        singleInstances.clear();
    }


    /**
     * Returns false on an empty stack; otherwise the top module decides.
     */
    public boolean onBackPressed() {
        if (!modules.isEmpty()) {
            Module module = modules.peek();
            return module.onBackPressed();
        }
        return false;
    }

    public void onPause() {
        if (!modules.isEmpty()) {
            Module module = modules.peek();
            module.onPause();
        }
    }

    public void onResume() {
        if (!modules.isEmpty()) {
            Module module = modules.peek();
            module.onResume();
        }
    }
}
