/*
 * Process-wide singleton that, once the account service reports a login, prepares a data directory
 * tied to that account, builds the backend connection, the container store and the session
 * manager, and starts a login if the connection has no token. The connection then calls back
 * through the ConnectionListener methods: onLogin records the login time, onConnect sets up the
 * messaging subscription and refreshes open sessions, and onDisconnect stops messaging. initialize
 * may run only while no instance is held, and reset clears that reference so initialize can run
 * again. close detaches listeners and closes the connection.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.Connection;
import com.rendavan.bfserver.ConnectionHost;
import com.rendavan.bfserver.ConnectionListener;
import com.rendavan.bfserver.Container;
import com.rendavan.bfserver.ContainerManager;
import com.rendavan.bfserver.DatabaseStore;
import com.rendavan.bfserver.LoginTask;
import com.rendavan.bfserver.MessageDispatcher;
import com.rendavan.bfserver.MessageRouter;
import com.rendavan.bfserver.StartRequestListener;
import com.pubnub.api.PubnubException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AppData implements ConnectionHost, ConnectionListener
	{
	final static String BACKEND_PROD = "https://api.example";

	public static AppCounters listener;

	public SessionManager containers;

	// Currently loaded container; cached for performance
	Container containerHandle;
	
	private Container pendingHandle;

	// Backend server connection
	Connection connection;
	
	// Manages container information
	private ContainerManager store;
	
	AppService account;
	
	public StartRequestListener api;

	private File dataDir;

	private AppData(final String path, final AppService service)
		{
		instance = this;
		if(path == null || service == null)
			throw new NullPointerException();

		if(!service.isLoggedIn())
			throw new RuntimeException("Must be logged in before initializing AppData");

		account = service;

		dataDir = new File(path);
		
		// The store factory is set statically before the ContainerManager is created below.
		DatabaseStore.factory = account.getAccount();

		boolean dataValid = false;
		// The marker file holds the user name that owns this directory.
		File dataProbe = new File(dataDir.getPath() + File.separator + ".ia4account");
		if(dataProbe.exists())
			{
			String existingName = null;
			try {
				existingName = AppUtils.readText(dataProbe);
				}
			catch(final IOException e)
				{
				getClass().getSimpleName();
				AppUtils.logWarning();
				}
			
			// A marker that could not be read leaves existingName null, so the check fails too.
			// For example, a directory written for user A and now opened by user B is deleted and
			// rebuilt empty.
			dataValid = account.getUserName().equals(existingName);
			if(!dataValid)
				{
				getClass().getSimpleName();
				AppUtils.logError();
				AppUtils.deleteRecursively(dataDir);
				}
			}
		
		// Reached when there is no marker or the owner differs: the directory is recreated and
		// stamped with the current user name. A write failure is fatal.
		if(!dataValid)
			{
			dataDir.mkdirs();
		
			try	{
	            String userName = account.getUserName();
				PrintWriter fileWriter = new PrintWriter(dataProbe.getPath());
				fileWriter.print(userName);
				fileWriter.close();
	            }
			catch (IOException e)
				{
				getClass().getSimpleName();
	            throw new RuntimeException(e);
	            }
			}

		// Cleanup temporary storage
		File tempDir = new File(dataDir.getPath() + File.separator + "tmp");
		// The tmp folder is emptied and recreated on every start.
		AppUtils.deleteRecursively(tempDir);
		tempDir.mkdirs();

		// Connect
		String prod = System.getProperty("iannotate.backend.url", AppData.BACKEND_PROD);

		// prod is the backend URL from the iannotate.backend.url system property, or BACKEND_PROD
		// when that property is unset.
		connection = new Connection(prod, this);

		store = new ContainerManager(connection, dataDir.getPath() + File.separator + "containers");

		containers = new SessionManager(store);
		
		api = new StartRequestListener(connection);
		
		// This object is registered only after every field is set, so callbacks find the store and
		// sessions. The login below starts only when the connection holds no token.
		connection.addListener(this);

		// Establish connection
		if(!connection.hasToken())
			login();
		}

	static AppData instance = null;
	
	/**
	 * appName is used as the data directory path. A second call without reset throws.
	 */
	public static AppData initialize(final String appName, final AppService account)
		{
		if(instance != null)
			throw new RuntimeException("AppData Already initialized!");
		
		instance = new AppData(appName, account);
		return instance;
		}
	
	public static void setListener(AppCounters listener)
		{
		AppData.listener = listener;
		}

	/**
	 * This only drops the static reference. It does not call close.
	 */
	public static void reset()
		{
		instance = null;
		}
	
	// Retrieve the singleton instance
	public static AppData getInstance()
		{
		return instance;
		}

	/**
	 * The LoginTask runs on the connection's executor, not on the caller's thread.
	 */
	private void login()
		{
		final String appId = "ia4";
		final String email = account.getUserName();
		final String name = account.getUserEmail();

		connection.executor.execute(AppUtils.safeRunnable(new LoginTask(connection, email, appId, name)));
		}
	
	// Store the last successful login stamp
	@Override
	public final void onLogin()
		{
		getClass().getSimpleName();
		AppUtils.logInfo();
		// The stamp is saved as the lastLogin property of the local container, which put fetches
		// lazily.
		put(Annotation2.dateToStamp(new Date()), "lastLogin");
		}
	
	// Subscribe to the connection's messaging channel
	@Override
	public final void onConnect(final Connection conn)
		{
		// Register a callback to handle session changes
		MessageRouter router = MessageRouter.getInstance();
		String channel = conn.channel;
		// Any existing subscription is shut down before a new one is made. A client is created
		// only when the router has none and the channel is non-empty; otherwise the assertion
		// below fires.
		if(router.pubnub != null)
			router.shutdown();
		
		if(router.pubnub == null && channel != null && channel.length() != 0)
			{
			router.pubnub = new com.pubnub.api.Pubnub(null /*publish*/, "YOUR_PUBNUB_SUBSCRIBE_KEY");
		
			try	{
				router.pubnub.subscribe(channel, new MessageDispatcher(router));
				}
			catch(final PubnubException e)
				{
				router.getClass().getSimpleName();
				AppUtils.logWarning();
				}
			}
		else
			AppUtils.checkAssertion(false);
		
		// Refresh the document of every open session
		synchronized(containers.lock)
			{
			// The session list is shared, so it is walked under the session manager's lock.
			for(DocumentAnnotations c : (List<DocumentAnnotations>)containers.sessions)
				c.document.refreshStatus();
			}
		}

	// Convenience function for store parameterization
	public final void put(final Object value, final String name)
		{
		getContainerInstance().setProperty(value, name);
		}
	
	// Save settings to owner application
	@Override
	public final void saveSettings(Map settings)
		{
		account.applySettings(settings);
		}
	
	// Get global settings from owner application
	@Override
	public final Map loadSettings()
		{
		return account.getSettings();
		}
	
	// Close the connection
	@Override
	public final void onLoginFailed()
		{
		getClass().getSimpleName();
		connection.close();
		}
	
	@Override
	public final void handleLoginFailure()
		{
		// Each reported failure queues another LoginTask.
		login();
		}

	// Stop messaging
	@Override
	public final void onDisconnect()
		{
		MessageRouter.reset();
		}
	
	// Close the database handles and connection
	public final void close()
		{
		// Listeners are cleared before the references are dropped, so late callbacks from these
		// objects no longer reach this instance. The static instance is left set.
		if(pendingHandle != null)
			pendingHandle.listener = null;
		pendingHandle = null;
		
		if(containerHandle != null)
			containerHandle.listener = null;
		containerHandle = null;
		
		api = null;
		
		if(containers != null)
			containers.listener = null;
		containers = null;
		
		if(store != null)
			store.observer = null;
		store = null;
		
		if(connection != null)
			connection.close();
		connection = null;
		
		MessageRouter.reset();
		}

	public final String getAccountEmail()
		{
		return account.getUserName();
		}
	
	@Override
	public final String getDeviceType()
		{
		return account.getDataDirectory();
		}
		
	@Override
	public final String getDeviceIdentifier()
		{
		return account.getSessionToken();
		}
	
	@Override
	public final String getOsVersion()
		{
		return account.getCacheDirectory();
		}
	
	@Override
	public final void onUpdateRequired()
		{
		// The update runs as a posted AppDataTask and is skipped when there is no account.
		if(account != null)
			AppUtils.postRunnable(AppUtils.safeRunnable(new AppDataTask(this)));
		}

	// Retrieves the handle
	final Container getContainerInstance()
		{
		// The handle is fetched from the store on first use and then cached. After close, both the
		// handle and the store are null, so a call then fails.
		if(containerHandle == null)
			containerHandle = store.getLocalContainer();
		
		return containerHandle;
		}
	
	final boolean isAccountActive()
		{
		return account.isReady();
		}
	
	final boolean isAccountLocked()
		{
		return account.isBusy();
		}
	}
