package garmetix.da.util;

import org.hibernate.Session;

/**
 * Work done inside one transaction by {@link Transaction#executeTransaction(TransactionAction)}.
 */
public interface TransactionAction {

	/**
	 * Does the work of the transaction with the given session.
	 * @param session open session whose transaction has begun
	 * @throws Throwable any failure, which rolls the transaction back
	 */
	void transaction(Session session) throws Throwable;
}
