/*
 * Contract for asking whether a numbered function is enabled and for resetting that state.
 */
package hu.priviren.base.communication.role;

public interface IFunctionEnabled {
    boolean isFunctionEnabled(int identifier);
    void reset();
}
