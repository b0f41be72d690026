/*
 * Grants and revokes the links between users and problems in persistent storage, and lists the
 * problems a given user manages. Each grant or revoke call wraps its work in one
 * Transaction.executeTransaction action, looking users and problems up through the injected user
 * and problem manager DAOs inside that action's session. Both setters must therefore be called
 * before any grant, since the lookups go through those fields. The two revoke methods share
 * removeAccessProblem, which deletes one link per nick and key pair. Missing users, problems or
 * links raise CurrentOperationException with a localized message, which ends the action at the
 * first failure.
 */
package garmetix.da.user_problem;

import java.util.Locale;
import java.util.Vector;

import org.hibernate.Session;

import garmetix.da.IProblemManagerDAO;
import garmetix.da.IUserManagerDAO;
import garmetix.da.problem.Problem;
import garmetix.da.user.User;
import garmetix.da.util.Hibernate;
import garmetix.da.util.Transaction;
import garmetix.da.util.TransactionAction;
import garmetix.exception.CurrentOperationException;
import garmetix.language.ResourcesUtil;

/**
 * This class realizes the work with the user problems in persistence
 * storage.
 */
class UserProblemDAO implements IUserProblemDAO
{
   /**
    * Positional HQL: parameter 0 is the user nick and parameter 1 is the problem access key,
    * matching the setString calls in removeAccessProblem.
    */
   private final String SELECT_USER_PROBLEM =
      "from UserProblem as up where up.user.nick = ? and up.problem.keyAccess = ?";
   private final String SELECT_ALL_USER_PROBLEM = "from UserProblem";

   /**
    * Injected by setter; lookups dereference these fields with no null check, so they must be set
    * first.
    */
   private IUserManagerDAO userManagerDAO;
   private IProblemManagerDAO probManagerDAO;

   public void setUserManagerDAO(IUserManagerDAO userManagerDAO)
   {
      this.userManagerDAO = userManagerDAO;
   }

   public void setProbManagerDAO(IProblemManagerDAO probManagerDAO)
   {
      this.probManagerDAO = probManagerDAO;
   }

   /**
    * Synchronized on this DAO instance, so concurrent calls to this method, and to the other
    * synchronized method, run one at a time. The user is checked once before the loop, so an
    * unknown nick fails even when keysAccess is empty.
    */
   @Override
   public synchronized void addProblemsToUser(final Locale locale,
                                              final String nick,
                                              final Vector<String> keysAccess)
      throws Throwable
   {
      Transaction.executeTransaction(new TransactionAction()
      {
         @Override
         public void transaction(Session session)
            throws Throwable
         {
            User user = userManagerDAO.getUser(session, nick);

            if (user == null)
            {
               throw new CurrentOperationException(
                  ResourcesUtil.getString(locale, "user_not_exist", nick));
            }

            // An unknown key throws at once; links already added for earlier keys in this call are
            // not undone here.
            for (String key: keysAccess)
            {
               Problem problem = probManagerDAO.getProblem(session, key);

               if (problem == null)
               {
                  throw new CurrentOperationException(
                     ResourcesUtil.getString(locale, "problem_not_exist", key));
               }

               // Keys the user already has are skipped, so repeating a grant adds no second link.
               if (user.containsProblem(key))
               {
                  continue;
               }

               // the new association links itself to the user and the problem
               new UserProblem(user, problem, false);

               // Only the problem is handed to the session; the new link itself is not saved
               // separately here.
               session.update(problem);
            }
         }
      });
   }

   /**
    * Mirror of addProblemsToUser with the roles swapped: one problem, many users. It is not
    * synchronized.
    */
   @Override
   public void addProblemToUsers(final Locale locale,
                                 final String keyAccess,
                                 final Vector<String> nicks)
      throws Throwable
   {
      Transaction.executeTransaction(new TransactionAction()
      {
         @Override
         public void transaction(Session session)
            throws Throwable
         {
            // The problem is checked before any nick, so an unknown key fails even for an empty
            // nicks list.
            Problem problem = probManagerDAO.getProblem(session, keyAccess);

            if (problem == null)
            {
               throw new CurrentOperationException(
                  ResourcesUtil.getString(locale, "problem_not_exist", keyAccess));
            }

            for (String nick: nicks)
            {
               User user = userManagerDAO.getUser(session, nick);

               if (user == null)
               {
                  throw new CurrentOperationException(
                     ResourcesUtil.getString(locale, "user_not_exist", nick));
               }

               if (user.containsProblem(keyAccess))
               {
                  continue;
               }

               // the new association links itself to the user and the problem
               new UserProblem(user, problem, false);

               session.update(problem);
            }
         }
      });
   }

   /**
    * Each key is removed in turn; the first pair with no link throws and stops the rest of the
    * loop.
    */
   @Override
   public synchronized void removeProblemsToUser(final Locale locale,
                                                 final String nick,
                                                 final Vector<String> keysAccess)
      throws Throwable
   {
      Transaction.executeTransaction(new TransactionAction()
      {
         @Override
         public void transaction(Session session)
            throws Throwable
         {
            for (String key: keysAccess)
            {
               removeAccessProblem(locale, session, nick, key);
            }
         }
      });
   }

   @Override
   public void removeProblemToUsers(final Locale locale,
                                    final String keyAccess,
                                    final Vector<String> nicks)
      throws Throwable
   {
      Transaction.executeTransaction(new TransactionAction()
      {
         @Override
         public void transaction(Session session)
            throws Throwable
         {
            for (String nick: nicks)
            {
               removeAccessProblem(locale, session, nick, keyAccess);
            }
         }
      });
   }

   /**
    * Loads every UserProblem row and filters in memory, keeping links that belong to this user id
    * and have the management flag set. A null userID throws when the first row is compared.
    */
   @Override
   public Vector<Problem> getProblemsManagement(Long userID)
   {
      Session session = Hibernate.getSession();
      Vector<Problem> probs = new Vector<>();

      try
      {
         for (Object oUP: session.createQuery(SELECT_ALL_USER_PROBLEM).list())
         {
            UserProblem userprob = (UserProblem)oUP;

            // Example: with userID 7, a row whose user id is 7 but isManagement() is false is
            // skipped.
            if (userprob.getUser().getId() == userID.longValue() && userprob.isManagement())
            {
               // Each kept problem is added as the result of its clone(), not as the object the
               // session loaded.
               probs.add((Problem)userprob.getProblem().clone());
            }
         }
      }
      finally
      {
         // Closing in finally releases the session even when the query or a clone throws.
         session.close();
         session = null;
      }

      return probs;
   }

   /**
    * Deletes the single link between nick and keyAccess, using the caller's session so it joins
    * that transaction.
    */
   private void removeAccessProblem(Locale locale,
                                    Session session,
                                    String nick,
                                    String keyAccess)
      throws CurrentOperationException
   {
      // uniqueResult returns null when no row matches; Hibernate throws if more than one row
      // matches.
      UserProblem up = (UserProblem)session.createQuery(SELECT_USER_PROBLEM)
                          .setString(0, nick)
                          .setString(1, keyAccess)
                          .uniqueResult();

      if (up == null)
      {
         // The message takes both the nick and the key as arguments, in that order.
         throw new CurrentOperationException(
            ResourcesUtil.getString(locale, "userproblem_not_exist",
               new String[] { nick, keyAccess }));
      }

      session.delete(up);
   }
}
