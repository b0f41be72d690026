/*
 * Persists solutions through Hibernate and reaches users through an injected IUserManagerDAO,
 * which must be set before saveSolution runs. Writes go through Transaction.executeTransaction
 * with an anonymous TransactionAction that receives the session. The listing opens its own session
 * and hands back clones. Both write methods are synchronized on this instance; the listing is not.
 */
package garmetix.da.solution;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.hibernate.Session;

import garmetix.da.IUserManagerDAO;
import garmetix.da.user.User;
import garmetix.da.util.Hibernate;
import garmetix.da.util.Transaction;
import garmetix.da.util.TransactionAction;
import garmetix.exception.CurrentOperationException;
import garmetix.language.ResourcesUtil;

class SolutionDAO implements ISolutionDAO {

    private final String SELECT_ALL_SOLUTIONS = "from Solution";

    /**
     * The single positional parameter is bound at index 0 with the solution name.
     */
    private final String SELECT_SOLUTION_BY_NAME
            = "from Solution as solution where solution.name = ?";
	
    private IUserManagerDAO userManagerDAO;

    public void setUserManagerDAO(IUserManagerDAO userManagerDAO){
        this.userManagerDAO = userManagerDAO;
    }

    @Override
    public synchronized void saveSolution(final String nick, final Solution solution) throws Throwable {
        Transaction.executeTransaction(new TransactionAction() {
            @Override
            public void transaction(Session session) throws Throwable {
                User user=userManagerDAO.getUser(session,nick);
                // Solution equality decides what counts as a duplicate: a solution already in the
                // user's collection is neither added again nor saved.
                if(user.getSolutions().contains(solution)){
                    return;
                }
                // The solution joins the user's collection before it is saved in the same session.
                user.getSolutions().add(solution);
                session.save(solution);
            }
        });
    }

    @Override
    public synchronized void removeSolution(final Locale locale, final Vector<String> solutionsName) throws Throwable {
        Transaction.executeTransaction(new TransactionAction() {
            @Override
            public void transaction(Session session) throws Throwable {
                Solution solution;
                // Names are handled in order; the first name with no match throws a localized
                // solution_not_exist message and stops the loop, so later names are not deleted.
                for(String solutionName:solutionsName){
                    // uniqueResult returns null when no row has this name.
                    solution=(Solution)session.createQuery(SELECT_SOLUTION_BY_NAME)
                            .setString(0, solutionName).uniqueResult();
                    if(solution==null){
                        throw new CurrentOperationException(ResourcesUtil.getString(locale,"solution_not_exist",solutionName));
                    }

                    session.delete(solution);
                }
            }
        });
    }

    @Override
    public Vector<Solution> getAllSolutions() {
        Session session = Hibernate.getSession();
        Vector<Solution> solutions = new Vector<Solution>();
        
        try {
            List<Solution> listSolutions=session.createQuery(SELECT_ALL_SOLUTIONS).list();
        
            for(Solution solution:listSolutions){
                // Each entity is cloned before the session closes, so callers get copies rather
                // than session-bound objects; an empty table yields an empty Vector.
                solutions.add((Solution)solution.clone());
            }
        } finally {
            session.close();
            session = null;
        }

        return solutions;
    }

}
