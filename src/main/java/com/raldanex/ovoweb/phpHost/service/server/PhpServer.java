/*
 * Drives one server process through text operations queued onto a single worker thread: run hands
 * each one to perform, which launches, halts, reports or probes, and then run tells the
 * subscriber. launch starts the runner, feeds its output through a LogReaderTask into output, and
 * polls the socket until it answers; halt cancels the reader and destroys the process. The
 * process, log reader and launched address change only on the worker thread, while isRunning,
 * setContext and setListener may be called from any thread.
 */
package com.raldanex.ovoweb.phpHost.service.server;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.phpHost.activity.main.PhpHostActivity;
import com.raldanex.ovoweb.phpHost.app.BaseHostApplication;
import com.raldanex.ovoweb.phpHost.core.helpers.ProcessConfig;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerList;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerLogger;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;

/**
 * A server that runs as a child process: its runner is the installed file named after the server in
 * the files folder. Each operation runs on the server's own thread, one after another; its
 * subscriber, when given, gets onNext if the server runs afterwards, then onCompleted, or onError.
 * Output goes to the log and out as "errorLine" status broadcasts; the server that reports status
 * also sends "running" and "address" and shows the notification.
 */
public abstract class PhpServer {
	/**
	 * Sixty seconds for a new process to answer; launch polls every 200 ms, and each poll waits up
	 * to a second to connect.
	 */
	private static final long START_TIMEOUT = 60000;

	protected final BaseHostApplication application;
	private final String name;
	private final ServerList serverList;
	protected final AppPreferences preferences;
	private final ServerLogger serverLogger;
	private final ServerNotifier notifier;
	private final boolean startNow;
	/**
	 * One thread at most and an unbounded queue, so operations run one at a time in the order
	 * given; for example, a stop sent during a start waits until the start ends. The thread is a
	 * daemon, and allowCoreThreadTimeOut lets it end after 10 s idle.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "server");
			thread.setDaemon(true);
			return thread;
		}
	});

	private Context context;
	private OutputListener listener = null;
	private Process process = null;
	private LogReaderTask logReader = null;
	/**
	 * The address:port the current process was started on; launch compares it with the preferences
	 * to decide whether the running server must move.
	 */
	private String launchedAddress = null;

	private final OutputListener output = new OutputListener() {
		@Override
		public void onOutput(String lines) {
			output(lines);
		}
	};

	/**
	 * @param startNow true where this process may run the server process (the main process)
	 */
	public PhpServer(String name, BaseHostApplication application, ServerList serverList, AppPreferences preferences,
			ServerLogger serverLogger, ProcessConfig processConfig, boolean startNow, ServerNotifier notifier) {
		this.name = name;
		this.application = application;
		this.serverList = serverList;
		this.preferences = preferences;
		this.serverLogger = serverLogger;
		this.notifier = notifier;
		this.startNow = startNow;
		this.context = application;
		executor.allowCoreThreadTimeOut(true);
	}

	public String getName() {
		return name;
	}

	/**
	 * The context that status broadcasts and the notification go through; null sends none.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * A listener that gets the server's output besides the log; null for none.
	 */
	public void setListener(OutputListener listener) {
		this.listener = listener;
	}

	public boolean isRunning() {
		// Copied to a local so that a process cleared by halt between the null check and isAlive
		// cannot cause a NullPointerException.
		Process running = process;
		return running != null && running.isAlive();
	}

	public String describeStatus(Context context, String state) {
		return context.getString(R.string.server_running, "<a href=\"http://" + state + "\">" + state + "</a>");
	}

	/**
	 * @return the status text while the server runs, else null
	 */
	public String getStatusHtml(Context context, String address) {
		return isRunning() ? describeStatus(context, address) : null;
	}

	/**
	 * Called on the worker thread with the files-folder entry named after the server and the mode
	 * "start"; an IOException here ends the start and reaches the subscriber's onError.
	 */
	protected abstract Process startProcess(File runnerFile, String mode) throws IOException;

	protected void onProcessStarted(Process process) {
	}

	/**
	 * The preference that holds the port this server listens on.
	 */
	protected String getPortKey() {
		return "port";
	}

	/**
	 * Whether this server sends "running" status broadcasts and the notification.
	 */
	protected boolean reportsStatus() {
		return false;
	}

	public void start(Subscriber<? super Void> subscriber) {
		run("start", subscriber);
	}

	public void stop(Subscriber<? super Void> subscriber) {
		run("stop", subscriber);
	}

	public void restart(Subscriber<? super Void> subscriber) {
		run("restart", subscriber);
	}

	/**
	 * Stops the process at once, without letting it shut down.
	 */
	public void terminate(Subscriber<? super Void> subscriber) {
		run("terminate", subscriber);
	}

	/**
	 * Sends the current status again.
	 */
	public void reload(Subscriber<? super Void> subscriber) {
		run("reload", subscriber);
	}

	/**
	 * Checks that the server answers on its address and port.
	 */
	public void connect(Subscriber<? super Void> subscriber) {
		run("connect", subscriber);
	}

	/**
	 * Reports whether the server runs.
	 */
	public void checkState(Context context, Subscriber<? super Void> subscriber) {
		// "state" has no case in perform, so nothing changes; the answer is whether onNext comes
		// before onCompleted.
		run("state", subscriber);
	}

	private void run(final String operation, final Subscriber<? super Void> subscriber) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					perform(operation);

					if (subscriber != null) {
						// onNext comes only when the process is alive after the operation, so a
						// successful stop gives onCompleted alone.
						if (isRunning()) subscriber.onNext(null);
						subscriber.onCompleted();
					}
				} catch (Exception e) {
					// Any failure is also sent as output, prefixed by the server's name and a
					// colon, so it reaches the log, the broadcast and the listener.
					output(name + ": " + e.getMessage());

					if (subscriber != null) subscriber.onError(e);
				}
			}
		});
	}

	private void perform(String operation) throws Exception {
		switch (operation) {
			case "start":
				launch();
				break;
			case "stop":
			case "terminate":
				halt("terminate".equals(operation));
				break;
			case "restart":
				halt(false);
				launch();
				break;
			case "reload":
				sendStatus();
				break;
			case "connect":
				if (!answers()) throw new IOException(name + " does not answer on " + getAddress());
				break;
		}
	}

	private void launch() throws Exception {
		// Running on the chosen address and port already: nothing to do; on others: move there.
		if (isRunning() && getAddress().equals(launchedAddress)) {
			sendStatus();
			return;
		}

		// A process still recorded is halted first, whether it runs on another address or has
		// already exited, so only one process and one log reader stay live.
		if (process != null) halt(false);

		if (!startNow) {
			throw new IOException(name + " runs in the app's main process only");
		}

		Process started = startProcess(new File(application.getFilesDir(), name), "start");
		process = started;
		launchedAddress = getAddress();
		onProcessStarted(started);
		logReader = new LogReaderTask(this, output);
		// The reader runs on the shared AsyncTask pool and gets the process's standard output as
		// its only argument.
		logReader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) new InputStream[]{started.getInputStream()});

		// Running means answering on the port: wait for it while the process lives.
		long end = System.currentTimeMillis() + START_TIMEOUT;

		while (!answers()) {
			if (!started.isAlive()) {
				// A process that has ended will never answer, so its exit code is reported at once
				// instead of waiting out the timeout.
				throw new IOException(name + " exited with code " + started.exitValue());
			}

			if (System.currentTimeMillis() > end) {
				// Killed outright, so that a process which is alive but not listening does not
				// stay behind.
				halt(true);
				throw new IOException(name + " does not answer on " + getAddress());
			}

			Thread.sleep(200);
		}

		sendStatus();
	}

	private void halt(boolean force) throws InterruptedException {
		Process running = process;

		// The reader of a process stopped here must not stop the server once its output ends.
		if (logReader != null) logReader.cancel(false);

		if (running != null) {
			// Either way, the process gets 10 seconds to end before it is killed, and the wait
			// after killing has no limit.
			if (force) running.destroyForcibly();
			else running.destroy();

			if (!running.waitFor(10, TimeUnit.SECONDS)) running.destroyForcibly().waitFor();
		}

		process = null;
		sendStatus();
	}

	private String getAddress() {
		String address = preferences.getString(application, "address");
		// The "address" preference wins over the first server list entry, and the port always
		// comes from getPortKey's preference. For example, with no address set, a first entry
		// "localhost" and port "8080" give "localhost:8080".
		return (address != null ? address : serverList.get(0).address) + ":" + preferences.getString(application, getPortKey());
	}

	private boolean answers() {
		String[] address = getAddress().split(":");

		try (Socket socket = new Socket()) {
			// Each probe waits at most 1000 ms; any refusal or timeout counts as not answering,
			// and the socket is closed either way.
			socket.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 1000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void sendStatus() {
		Context target = context;

		// Servers that do not report status, or that have no context, send nothing and leave the
		// notification alone.
		if (target == null || !reportsStatus()) return;

		Intent intent = new Intent(PhpHostActivity.getStatusAction(target)).setPackage(target.getPackageName());
		intent.putExtra("running", isRunning());

		if (isRunning()) {
			intent.putExtra("address", getAddress());
			notifier.showNotification(target, Html.fromHtml(describeStatus(target, getAddress())), target.getString(R.string.server_running_public));
		} else {
			notifier.hideNotification(target);
		}

		target.sendBroadcast(intent);
	}

	private void output(String lines) {
		serverLogger.append(application, lines);
		Context target = context;

		if (target != null) {
			target.sendBroadcast(new Intent(PhpHostActivity.getStatusAction(target)).setPackage(target.getPackageName()).putExtra("errorLine", lines));
		}

		OutputListener outputListener = listener;
		if (outputListener != null) outputListener.onOutput(lines);
	}
}
