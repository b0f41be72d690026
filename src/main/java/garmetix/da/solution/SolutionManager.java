package garmetix.da.solution;

import java.util.Locale;
import java.util.Vector;

import garmetix.da.ISolutionManager;
import garmetix.exception.CurrentOperationException;
import garmetix.language.ResourcesUtil;

/**
 * Thin facade over the solution DAO that turns its failures into localized messages or passes them on.
 */
class SolutionManager implements ISolutionManager {

    private ISolutionDAO solutionDAO;

    public void setSolutionDAO(ISolutionDAO solutionDAO){
        this.solutionDAO = solutionDAO;
    }

    public void addSolution(String nick, Solution solution) throws Throwable {

        // Any failure while saving, including an unknown nick, reaches the caller, so it can
        // tell that the solution was not stored.
        solutionDAO.saveSolution(nick, solution);
    }

    public void removeSolutions(Locale locale, Vector<String> solutionsName) throws CurrentOperationException {
        // Every failure, including the DAO's own "solution_not_exist" message, is replaced by the
        // generic "solution_remove_failed" text.
        try {
            solutionDAO.removeSolution(locale, solutionsName);
        } catch (Throwable e) {
            throw new CurrentOperationException(ResourcesUtil.getString(locale, "solution_remove_failed"));
        }
    }

    public Solution createSolution(String name, String problem, String user, long solutionSize) {
        return new Solution(name, problem, user, solutionSize);
    }

    public Vector<Solution> getAllSolutions() {
        return solutionDAO.getAllSolutions();
    }

}
