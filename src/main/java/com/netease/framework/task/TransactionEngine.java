/*
 * Runs Transactions on a thread pool fed by a priority queue, and keeps a table of live
 * transactions by id that the cancel, lookup and priority methods use. submit gives each
 * transaction this engine (and, for async ones, the channel), then registers and queues it.
 * Transactions remove themselves through unregister when they finish. Cancelling marks a
 * transaction and drops it from the table; a queued one sees the mark when its run starts.
 */
package com.netease.framework.task;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TransactionEngine {
	private static int counter = 0;
	boolean stopped;
	DataChannel channel;
	Hashtable<Integer, Transaction> transactions;
	ThreadPoolExecutor executor;
	BlockingQueue<Runnable> queue;
	int threadPriority;

	public TransactionEngine() {
		this(4, 3);
	}

	public TransactionEngine(int threadPriority, int coreSize) {
		// The defaults are an unbounded priority queue and at most 30 threads. With an unbounded
		// queue, the pool does not grow past coreSize.
		this(threadPriority, new PriorityBlockingQueue<Runnable>(), coreSize, 30);
	}

	public TransactionEngine(int threadPriority, BlockingQueue<Runnable> queue,
			int coreSize, int maxSize) {
		this.queue = queue;
		transactions = new Hashtable<Integer, Transaction>();
		this.threadPriority = threadPriority;
		executor = new ThreadPoolExecutor(coreSize, maxSize,
				2000L, TimeUnit.MICROSECONDS, this.queue);
		executor.setThreadFactory(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r);
				// Each new pool thread takes the engine's priority, which is 4 with the default
				// constructor.
				thread.setPriority(TransactionEngine.this.threadPriority);
				return thread;
			}
		});
	}

	public void setChannel(DataChannel channel) {
		this.channel = channel;
	}

	public static synchronized int nextId() {
		if (counter >= 0x7FFF) {
			counter = 0;
		}
		return ++counter;
	}

	public void shutdown() {
		stopped = true;
		if (executor != null) {
			try {
				// Clears the table and pending work before stopping the pool. Later submits are
				// rejected and take the code 0 path in submit.
				transactions.clear();
				queue.clear();
				executor.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void submit(Transaction transaction) {
		if (transaction != null) {
			transaction.setEngine(this);
			Integer id = new Integer(transaction.getId());
			if (transaction instanceof AsyncTransaction) {
				((AsyncTransaction) transaction).setChannel(channel);
			}
			// Registered before execute, so a transaction that finishes at once still finds its
			// entry to remove.
			synchronized (transactions) {
				transactions.put(id, transaction);
			}
			try {
				executor.execute(transaction);
			} catch (RejectedExecutionException e) {
				// A rejected transaction is told with code 0 and then forgotten.
				if (transaction instanceof AsyncTransaction) {
					((AsyncTransaction) transaction).onEvent(0, null);
				} else {
					transaction.notifyError(0, null);
				}
				transactions.remove(id);
			}
		}
	}

	public void unregister(Transaction transaction) {
		Integer id = transaction.getId();
		synchronized (transactions) {
			Transaction trans = transactions.remove(id);
		}
	}

	public Transaction getTransaction(Integer key) {
		synchronized (transactions) {
			return transactions.get(key);
		}
	}

	public void cancelGroup(int group) {
		// Groups 0 and below are never cancelled in bulk, so transactions left in the default
		// group 0 are not touched.
		if (group > 0) {
			synchronized (transactions) {
				Enumeration<Transaction> transacs = transactions.elements();
				while (transacs.hasMoreElements()) {
					Transaction transac = transacs.nextElement();
					if (transac != null && transac.getGroup() == group) {
						transac.cancel();
						transactions.remove(new Integer(transac.getId()));
						// Only async transactions that have not started get an immediate
						// ERROR_CANCELED event here.
						if (!transac.isStarted()) {
							if (transac instanceof AsyncTransaction) {
								((AsyncTransaction) transac).onEvent(
										Transaction.ERROR_CANCELED,null);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Gives a queued transaction a new priority and queues it again in its new place; one that
	 * already runs or has ended is left as it is.
	 */
	public void adjustPriority(int instanceId, int priority) {
		Transaction trans = getTransaction(instanceId);
		// The queue places an item only when it is inserted, so the transaction is taken out
		// before its priority changes. A false remove means the transaction is running or done.
		if (trans != null && queue.remove(trans)) {
			trans.setPriority(priority);
			queue.offer(trans);
		}
	}

	public void cancelTransaction(int instanceId) {
		Integer key = new Integer(instanceId);
		synchronized (transactions) {
			Transaction trans = transactions.remove(key);
			if (trans != null) {
				trans.cancel();
				if (!trans.isStarted()) {
					if (trans instanceof AsyncTransaction) {
						((AsyncTransaction) trans).onEvent(Transaction.ERROR_CANCELED,null);
					}
				}
			}
		}
	}
	
	
	public int getTransactionCount(){
		return transactions!=null?transactions.size():0;
	}
}
