/*
 * Declares the operations that grant and revoke user access to problems, addressed by user nick
 * and problem access key, plus a query for a user's management problems.
 */
package garmetix.da.user_problem;

import java.util.Locale;
import java.util.Vector;

import garmetix.da.problem.Problem;

interface IUserProblemDAO
{
   public void addProblemsToUser(Locale locale, String nick, Vector<String> keysAccess) throws Throwable;
   public void addProblemToUsers(Locale locale, String keyAccess, Vector<String> nicks) throws Throwable;
   public void removeProblemsToUser(Locale locale, String nick, Vector<String> keysAccess) throws Throwable;
   public void removeProblemToUsers(Locale locale, String keyAccess, Vector<String> nicks) throws Throwable;
   /**
    * The only method here without a throws clause, and the only one keyed by user id rather than
    * nick.
    */
   public Vector<Problem> getProblemsManagement(Long userID);
}
