/*
 * Declares a single no-argument action that implementers run through execute.
 */
package peltevio;

public interface Task {
	public void execute();
}
