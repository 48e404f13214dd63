// Stand-in for the platform API's checked exception of a module.
package ru.garmebex.api.exceptions;

public class ModuleException extends Exception {
    public ModuleException(final String message) {
        super(message);
    }
}
