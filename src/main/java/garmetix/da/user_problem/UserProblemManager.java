/*
 * Delegates each user and problem access operation to the injected IUserProblemDAO and turns every
 * failure into a CurrentOperationException. A CurrentOperationException raised below, which
 * already carries a specific localized message such as an unknown user or problem, is rethrown
 * unchanged. Any other Throwable is replaced by a generic localized failure message for the
 * affected nick or key. The management query is passed straight through without this translation.
 */
package garmetix.da.user_problem;

import java.util.Locale;
import java.util.Vector;

import garmetix.da.IUserProblemManager;
import garmetix.da.problem.Problem;
import garmetix.exception.CurrentOperationException;
import garmetix.language.ResourcesUtil;

class UserProblemManager implements IUserProblemManager
{
   /**
    * Injected by setter; every method dereferences it without a null check.
    */
   private IUserProblemDAO userproblemDAO;

   public void setUserproblemDAO(IUserProblemDAO userproblemDAO)
   {
      this.userproblemDAO = userproblemDAO;
   }

   @Override
   public void addProblemsToUser(Locale locale,
                                 String nick,
                                 Vector<String> keysAccess)
      throws CurrentOperationException
   {
      try
      {
         userproblemDAO.addProblemsToUser(locale, nick, keysAccess);
      }
      catch (CurrentOperationException e)
      {
         throw e;
      }
      catch (Throwable ree)
      {
         throw new CurrentOperationException(
            ResourcesUtil.getString(locale, "userproblem_user_add_failed", nick));
      }
   }

   @Override
   public void addProblemToUsers(Locale locale,
                                 String keyAccess,
                                 Vector<String> nicks)
      throws CurrentOperationException
   {
      try
      {
         userproblemDAO.addProblemToUsers(locale, keyAccess, nicks);
      }
      catch (CurrentOperationException e)
      {
         throw e;
      }
      catch (Throwable ree)
      {
         throw new CurrentOperationException(
            ResourcesUtil.getString(locale, "userproblem_prob_add_failed", keyAccess));
      }
   }

   @Override
   public void removeProblemsToUser(Locale locale,
                                    String nick,
                                    Vector<String> keysAccess)
      throws CurrentOperationException
   {
      try
      {
         userproblemDAO.removeProblemsToUser(locale, nick, keysAccess);
      }
      catch (CurrentOperationException e)
      {
         throw e;
      }
      catch (Throwable ree)
      {
         throw new CurrentOperationException(
            ResourcesUtil.getString(locale, "userproblem_user_remove_failed", nick));
      }
   }

   @Override
   public void removeProblemToUsers(Locale locale,
                                    String keyAccess,
                                    Vector<String> nicks)
      throws CurrentOperationException
   {
      try
      {
         userproblemDAO.removeProblemToUsers(locale, keyAccess, nicks);
      }
      catch (CurrentOperationException e)
      {
         throw e;
      }
      catch (Throwable ree)
      {
         throw new CurrentOperationException(
            ResourcesUtil.getString(locale, "userproblem_prob_remove_failed", keyAccess));
      }
   }

   /**
    * Not wrapped: anything the DAO throws here reaches the caller as it is.
    */
   @Override
   public Vector<Problem> getProblemsManagement(Long userID)
   {
      return userproblemDAO.getProblemsManagement(userID);
   }
}
