package garmetix.da.util;

import org.hibernate.Session;

/**
 * Runs a {@link TransactionAction} in its own session and transaction.
 */
public class Transaction {

	/**
	 * Opens a session, begins a transaction, runs the action and commits. On any failure the
	 * transaction is rolled back and the failure is rethrown unchanged; the session is always
	 * closed.
	 * @param action work of the transaction
	 * @throws Throwable the failure of the action or of the commit
	 */
	public static void executeTransaction(TransactionAction action) throws Throwable {
		Session session = Hibernate.getSession();
		// Null until begun, so a failure in beginTransaction skips the rollback.
		org.hibernate.Transaction transaction = null;
		try {
			transaction = session.beginTransaction();
			action.transaction(session);
			transaction.commit();
		} catch (Throwable e) {
			// Rolled back only while still active.
			if (transaction != null && transaction.isActive()) {
				transaction.rollback();
			}
			// The session is closed in finally, after the rollback.
			throw e;
		} finally {
			session.close();
		}
	}
}
