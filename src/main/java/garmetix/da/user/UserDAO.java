/*
 * Stores and changes users through Hibernate. Public methods without a session either wrap their
 * work in Transaction.executeTransaction or open a session themselves, then call the
 * session-taking overloads, which hold the actual queries and entity changes. Read methods that
 * open their own session return clones and close the session in a finally block, so nothing they
 * return stays bound to it. Group lookups go through groupManagerDAO and problem lists through
 * probManagerDAO; both are injected by setter and must be set before any method that uses them.
 */
package garmetix.da.user;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.hibernate.Session;
import org.hibernate.exception.ConstraintViolationException;

import garmetix.da.IGroupManagerDAO;
import garmetix.da.IProblemManagerDAO;
import garmetix.da.execution.Execution;
import garmetix.da.group.Group;
import garmetix.da.problem.Problem;
import garmetix.da.user_problem.UserProblem;
import garmetix.da.util.Hibernate;
import garmetix.da.util.Transaction;
import garmetix.da.util.TransactionAction;
import garmetix.exception.CurrentOperationException;
import garmetix.language.ResourcesUtil;

class UserDAO implements IUserDAO {
    private final String SELECT_ALL_USERS = "from User";

    /**
     * The positional parameter is bound as a long at index 0; the nick query below takes a string
     * the same way.
     */
    private final String SELECT_USER_BY_ID = "from User as user where user.sessionID = ?";

    private final String SELECT_USER_BY_NICK = "from User as user where user.nick = ?";

    private IGroupManagerDAO groupManagerDAO;

    private IProblemManagerDAO probManagerDAO;
    
    public void setGroupManagerDAO(IGroupManagerDAO groupManagerDAO) {
	this.groupManagerDAO = groupManagerDAO;
    }
    
    public void setProbManagerDAO(IProblemManagerDAO probManagerDAO) {
	this.probManagerDAO = probManagerDAO;
    }
    
    public void saveUsers(final Locale locale, final String groupName, final Vector<User> users) throws Throwable {
	Transaction.executeTransaction(new TransactionAction() {
	    
	    public void transaction(Session dbSession) throws Throwable {
		Group group = null;

		// comprobamos que el grupo exista
		if ((group = groupManagerDAO.getGroup(dbSession, groupName)) == null) {
		    throw new CurrentOperationException(ResourcesUtil.getString(locale, "group_not_exist", groupName));
		}

		// añadimos los usuarios. Si alguno no puede ser insertado, se
		// cancela toda la operación.
		saveUsers(dbSession, locale, group, users);
	    }
	});
    }

    /**
     * Each entry is copied into a new User, and that copy, not the argument, is what joins the
     * group and is saved. The system problem list is loaded at most once per call, and only when
     * an entry is an Administrator or requests problems. Example: for entries [ana with no
     * problems, ben asking for P1, an administrator], ana triggers no load, ben triggers the
     * single load and gets P1, and the administrator gets the same cached list.
     */
    public synchronized void saveUsers(Session dbSession, Locale locale, Group group, Collection<User> users)
	    throws Throwable {

	List<Problem> systemProblems = null;

	for (User user: users) {
	    User newUser = new User(user);

	    // insertamos el usuario en el grupo
	    group.addUser(newUser);

	    // añadimos los problemas al usuario
	    if (user.getPrivilege() == UserPrivilege.Administrator || !user.getProblems().isEmpty()) {

		if (systemProblems == null
			&& (user.getPrivilege() == UserPrivilege.Administrator || !user.getProblems().isEmpty())) {
		    systemProblems = probManagerDAO.getAllProblems(dbSession);
		}

		if (newUser.getPrivilege() == UserPrivilege.Administrator) {
		    newUser.addProblems(systemProblems);
		} else {
		    for (Object problem : user.getProblems().toArray()) {
			// indexOf compares with equals, so a requested problem only needs to equal a loaded
			// one; the loaded, session-bound instance is what gets attached. An unmatched problem
			// throws problem_not_exist and ends the batch.
			int pos = systemProblems.indexOf(problem);
			if (pos == -1) {
			    throw new CurrentOperationException(ResourcesUtil.getString(locale, "problem_not_exist", problem.toString()));
			}
			newUser.addProblem(systemProblems.get(pos));
		    }
		}
	    }

	    try {
		dbSession.save(newUser);
		// Flushing after each save sends the insert now, so a constraint violation such as a
		// repeated nick surfaces here for this user and can be reported with that user's nick.
		dbSession.flush();
	    } catch (ConstraintViolationException e) {
		// el usuario ya existe
		throw new CurrentOperationException(ResourcesUtil.getString(locale, "user_exist", user.getNick()));
	    } catch (Throwable e) {
		// Any other failure is rethrown unchanged.
		throw e;
	    }
	}
    }

    public synchronized void removeUsers(final Locale locale, final Vector<String> usersNick)
	    throws Throwable {

	Transaction.executeTransaction(new TransactionAction() {

	    public void transaction(Session dbSession) throws Throwable {

		User user = null;

		// Nicks are processed in order; the first unknown nick throws user_not_exist and stops the
		// loop.
		for (String nick: usersNick) {
		    if ((user = getUser(dbSession, nick)) == null) {
			throw new CurrentOperationException(ResourcesUtil.getString(locale, "user_not_exist", nick));
		    }

		    // borramos al usuario
		    dbSession.delete(user);
		}
	    }
	});
    }
    
    /**
     * UserManager passes clones obtained from getUser(String); update reattaches the given object
     * to this session and the flush writes it at once.
     */
    public synchronized void updateUser(final User user) throws Throwable {
	Transaction.executeTransaction(new TransactionAction() {
	    public void transaction(Session session) {
		session.update(user);
		session.flush(); 
	    }
	});
    }
    
    /**
     * A null newGroup, newUserName, newUserEmail or newUserPrivilege leaves that field as it is,
     * but quota and the enabled flag are written on every call. The group changes only when its
     * name differs from the current one, through changeUserOfGroup in the same session.
     */
    public synchronized void updateUser(final Locale locale, final String userNick, final String newGroup,
	    final int quota, final String newUserName, final String newUserEmail, final UserPrivilege newUserPrivilege,
	    final boolean enabledUserAccount) throws Throwable {

	Transaction.executeTransaction(new TransactionAction() {

	    public void transaction(Session session) throws Throwable {

		User user = null;

		if ((user = getUser(session, userNick)) == null) {
		    throw new CurrentOperationException(ResourcesUtil.getString(locale, "user_not_exist", userNick));
		}

		if (newGroup != null && !user.getGroup().getName().equals(newGroup)) {
		    changeUserOfGroup(session, locale, newGroup, user);
		}

		if (newUserName != null) {
		    user.setName(newUserName);
		}

		if (newUserEmail != null) {
		    user.setEmail(newUserEmail);
		}

		user.setQuota(quota);
		user.setEnabled(enabledUserAccount);

		// A privilege change recomputes the management flag on every existing UserProblem.
		// Promotion to Administrator also adds all system problems, while demotion clears the
		// flags but keeps the problems.
		if (newUserPrivilege != null && newUserPrivilege != user.getPrivilege()) {
		    user.setPrivilege(newUserPrivilege);
		    
		    // sus problemas son de gestion solo si el usuario es
		    // administrador
		    for (UserProblem userprob: user.getUserproblems()) {
			userprob.setManagement(user.getPrivilege() == UserPrivilege.Administrator);
		    }

		    // si el usuario se convierte en administrador, dispone de
		    // todos los problemas del sistema
		    if (newUserPrivilege == UserPrivilege.Administrator) {
			user.addProblems(probManagerDAO.getAllProblems(session));
		    }
		}
	    }
	});
    }

    /**
     * Each Object argument is either the entity or a String to look up; any other type fails on
     * the cast. A name or nick with no match throws a localized message. After the user joins the
     * group, every execution of that user is relabeled with the group name.
     */
    public synchronized void changeUserOfGroup(Session session, Locale locale, Object groupOrGroupName,
	    Object userOrUserNick) throws CurrentOperationException {

	User user = null;
	Group group = null;

	if (groupOrGroupName instanceof Group) {
	    group = (Group) groupOrGroupName;
	} else if ((group = groupManagerDAO.getGroup(session, (String) groupOrGroupName)) == null) {
	    throw new CurrentOperationException(ResourcesUtil.getString(locale, "group_not_exist", (String) groupOrGroupName));
	}

	if (userOrUserNick instanceof User) {
	    user = (User) userOrUserNick;
	} else if ((user = getUser(session, (String) userOrUserNick)) == null) {
	    throw new CurrentOperationException(ResourcesUtil.getString(locale, "user_not_exist", (String) userOrUserNick));
	}

	// cambiamos el usuario de grupo
	group.addUser(user);

	// actualizamos sus ejecuciones de grupo
	for (Execution execution: user.getExecutions()) {
	    execution.setGroup(group.getName());
	}
    }
    
    /**
     * Looks the user up in a session of its own and clones the result before the session closes; a
     * null nick or no match returns null.
     */
    public User getUser(String nick) {
	Session session = Hibernate.getSession();

	User user;

	try {
	    // obtenemos el usuario
	    user = (user = getUser(session, nick)) == null ? null : (User) user.clone();
	} finally {
	    session.close();
	    session = null;
	}

	return user;
    }

    public User getUser(Session dbSession, String nick) {
       // A null nick skips the query and yields null; uniqueResult yields null when no user has
       // the nick.
       return nick != null ? (User) dbSession.createQuery(SELECT_USER_BY_NICK)
	       .setString(0, nick).uniqueResult() : null;
    }
    
    /**
     * Queries by session ID directly rather than through a session-taking overload, but likewise
     * clones any match and closes its session.
     */
    public User getUser(Long sessionID) {
	User user;

	Session session = Hibernate.getSession();
	try {
	    user = (User) session.createQuery(SELECT_USER_BY_ID).setLong(0, sessionID).uniqueResult();
	    if (user != null) {
		user = (User) user.clone();
	    }
	} finally {
	    session.close();
	    session = null;
	}
	return user;
    }

    public Vector<User> getAllUsers() {

	Session session = Hibernate.getSession();
	Vector<User> users = new Vector<User>();

	try {
	    // Copies are made while the session is still open, so the returned users are detached
	    // clones.
	    for (User user: getAllUsers(session)) {
		users.add((User) user.clone());
	    }
	} finally {
	    session.close();
	    session = null;
	}
	return users;
    }
    
    public Vector<User> getAllUsers(Session session) {
	// The query results are copied into a new Vector; the entities stay attached to the caller's
	// session.
	return new Vector<User>(session.createQuery(SELECT_ALL_USERS).list());
    }
}
