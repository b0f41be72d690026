/*
 * Declares solution persistence: attaching a solution to a user by nick, deleting solutions by
 * name, and listing every stored solution.
 */
package garmetix.da.solution;

import java.util.Locale;
import java.util.Vector;

interface ISolutionDAO {
    void saveSolution(String nick, Solution solution) throws Throwable;
    void removeSolution(final Locale locale, Vector<String> solutionsName) throws Throwable;
    Vector<Solution> getAllSolutions();
}
