/*
 * Saves and restores the shop manager, shop store, friend data and archive store through the
 * DataManager hooks, and drives startup and per-frame work. The read and write hooks handle one
 * byte block per store, and the read side consumes blocks in the same order the write side
 * produces them. startup either refreshes the shop and may wait on a friend-bonus progress dialog,
 * or, when the app version is below the required one, shows a notice, opens the store page and
 * finishes. update watches scene 0 for state changes and then starts a LoaderRunnable or asks the
 * shop manager to request data. onSuspend and onFinish persist GameData.
 */
package game;

import android.content.Intent;

import core.MessageDialog;
import core.ServiceManager;

import game.archive.ArchiveStore;
import game.archive.backup.BackupHandler;
import game.dialog.FriendPopup;
import game.dialog.ProgressTask;
import app.data.friend.FriendData;
import app.shop.ShopManager;
import app.shop.core.ProfileManager;
import game.store.ShopStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kairo.android.data.DataManager;
import kairo.android.scene.Scene;
import kairo.android.ui.IApplication;
import kairo.android.ui.WebLauncher;
import kairo.android.util.StreamUtil;

/**
 * Singleton that saves and restores the shop manager, shop, friend and archive stores through
 * the DataManager hooks, and runs the startup checks.
 */
public final class GameController extends DataManager
{
	/**
	 * Gates the loader logic in update; the constructor sets it to true.
	 */
	boolean active;
	/**
	 * update starts a loader only while this is null. LoaderRunnable receives this controller, and
	 * the field is package-visible.
	 */
	Thread loaderThread;
	/**
	 * Starts at -1 so that the first non-zero scene state seen by update counts as a change.
	 */
	private int lastState;
    /**
     * These static references are filled by the private constructor, so the hooks below rely on
     * getInstance having run first.
     */
    private static ShopManager shopManager;
    private static ShopStore shopStore;
    private static FriendData friendData;
    private static ArchiveStore archiveStore;
    private static GameData gameData;
    
    /**
     * Creates the controller lazily on first call. The instance field is declared outside this
     * class, so the result is cast back to GameController.
     */
    public static GameController getInstance()
    {
    	if (instance == null)
    		instance = new GameController();
    	
    	return (GameController)instance;
    }
    
    private GameController()
    {
    	active = true;
    	lastState = -1;
    	
    	gameData = GameData.getInstance();
    	
    	shopManager = ShopManager.getInstance();
    	shopStore  = ShopStore.getInstance();
    	friendData = FriendData.getInstance();
    	archiveStore = ArchiveStore.getInstance();
    }
    
	@Override
	public final boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 10001 goes to ProfileManager and 11000 to BackupHandler. Any other code
		// returns false, so the caller can treat the result as not handled here.
		if (requestCode == 10001)
    	{
    		return ProfileManager.getInstance().onActivityResult(requestCode, resultCode, data);
    	}
    	else if (requestCode == 11000)
    	{
    		return BackupHandler.getInstance().onActivityResult(requestCode, resultCode, data);
    	}
    	
    	return false;
	}
	
	@Override
	protected final void readData(InputStream is) throws IOException
	{		
		// Each readBytes call consumes exactly one block, so these calls must stay in writeData's
		// order: shop manager, shop store, friend data, then archive.
		shopManager.loadData(StreamUtil.readBytes(is));
		shopStore.loadData(StreamUtil.readBytes(is));
		friendData.loadData(StreamUtil.readBytes(is));
		
		// The archive block is read only when flag 1 is set, so a stream written without that
		// block still loads the first three stores.
		if (hasFlag(1))
			archiveStore.loadData(StreamUtil.readBytes(is));
	}
	
	@Override
	protected final void readExtraData(InputStream is) throws IOException
	{
		// The first block belongs to the shop manager, matching the first write in writeExtraData.
		shopManager.loadExtraData(StreamUtil.readBytes(is));
		// the stored block is skipped and the store is cleared instead
		StreamUtil.readBytes(is);
		shopStore.clearData();
		
		// When flag 2097152 is set, the next block is consumed without being parsed and the
		// archive's extra data is cleared.
		if (hasFlag(2097152))
		{
			StreamUtil.readBytes(is);
			ArchiveStore.clearExtraData();
		}
	}
	
	@Override
	protected final void writeData(OutputStream os) throws IOException
	{
		// The write order defines the stream layout that readData expects.
		StreamUtil.writeBytes(os, shopManager.getData(), true);
		StreamUtil.writeBytes(os, shopStore.getData(), true);
		StreamUtil.writeBytes(os, friendData.getData(), true);
		
		// The archive block is written on every save.
		StreamUtil.writeBytes(os, archiveStore.getData(), true);
	}
	
	@Override
	protected final void writeExtraData(OutputStream os) throws IOException
	{
		// The extra blocks follow the order that readExtraData consumes: shop manager, shop store,
		// archive.
		StreamUtil.writeBytes(os, shopManager.getExtraData(), true);
		StreamUtil.writeBytes(os, ShopStore.getExtraData(), true);
		
		StreamUtil.writeBytes(os, ArchiveStore.getExtraData(), true);
	}
		
	@Override
	protected final void initData()
	{
		shopManager.buildProductList();
		ShopStore.init();
		archiveStore.init();
	}
	
	@Override
	protected final void resetData()
	{
		shopManager.reset();
		shopStore.reset();
		
		ArchiveStore.reset();
	}

	@Override
	protected final void sendData(String key, byte[] data, boolean sendRequiredData)
	{
		// The superclass call runs first because it is what sets dataSent. Pending profile work
		// runs only after a successful send, and any exception it throws is swallowed so the send
		// itself is not undone.
		super.sendData(key, data, sendRequiredData);
		
		if (dataSent)
		{
			try
			{
				ProfileManager.getInstance().processPending();
			}
			catch (Exception _e) {}
		}
	}

	@Override
	public final void startup() throws InterruptedException
	{
		ServiceManager serviceManager = ServiceManager.getInstance();
		
		// The version gate chooses between the normal startup path and the forced-update path in
		// the else branch.
		if (appVersion >= getRequiredVersion()) {
			int numberOfRetries = 0;
			// Makes at most 3 attempts with a 1 s pause after each failure; a success breaks out
			// at once. After 3 failures startup carries on without shop data.
			while (numberOfRetries < 3) {
				try
				{
					shopManager.refresh(false);
					shopManager.request(false);
					break;
				}
				catch (Exception _e)
				{
					// This sleep is not wrapped, so an interrupt here escapes startup as
					// InterruptedException. The later sleeps swallow it instead.
					Thread.sleep(1000L);
					numberOfRetries++;
				}
			}
			
			if (!GameData.getInstance().isRestricted())
			{
				// The first launch (launchCount 1) never requests the bonus here. A later launch
				// does so only while GameData value 2 is 0.
				if (launchCount > 1)
				{
					if (GameData.getValue(2) == 0)
					{
						GameData.friendDialogPending = true;
						friendData.requestBonus();
					}
				}
				
				// friendDialogPending can already be true from an earlier run, so the dialog can
				// show even when the request above was skipped.
				if (GameData.friendDialogPending && FriendData.getInstance().hasBonus())
				{
					ProgressTask pt = new ProgressTask((byte) 0);
					serviceManager.show(pt);
					
					// Polls every 10 ms and blocks the startup thread until the progress dialog
					// closes. A further 500 ms pause follows.
					while(pt.isShowing())
					{
						try { Thread.sleep(10L); } catch (Exception _e) {}
					}
					
					try
					{
						Thread.sleep(500L);
					}
					catch (Exception _e) {}			
				}
			}
		} else {
			// The notice is shown, and the thread waits for it to close before leaving for the
			// store page.
			MessageDialog md = MessageDialog.notice(Translations.text("\u8fdb\u884c\u7a0b\u5e8f\u5347\u7ea7"));
			serviceManager.show(md);
			
			while(md.isShowing()) {
				try {
					Thread.sleep(10L);
				} catch (Exception _e) {
				}
			}
			String packageName = IApplication.getInstance().getPackageName();
			
			// Opens the store listing for this app's own package name and passes referrer
			// parameters built from that name.
			WebLauncher.open("market://details?id=" + packageName
					+ "&referrer=utm_source%3Dappli%26utm_medium%3Dhouse_ad%26utm_content%3D"
					+ packageName + "_lite%26utm_campaign%3Dbanner");

			// Ends the app after the store page is launched, so startup never continues on an
			// outdated version.
			serviceManager.finish();
		}
	}

	@Override
	public final void dispose()
	{
		// The shop manager is disposed before the superclass cleanup runs.
		if (shopManager != null) {
			shopManager.dispose();
		}
		super.dispose();
	}

	@Override
	public final void update()
	{
		super.update();
		if (running) {
			ServiceManager serviceManager = ServiceManager.getInstance();
			Scene scene = serviceManager.getScene(0);
			// Work happens only when the controller is active, no loader exists, and scene 0 has
			// moved to a new non-zero state.
			if (active)
				if ((loaderThread == null) &&
						(scene.getState() != lastState) &&
						(scene.getState() != 0)) {

					if (shopManager.isReady()) {
						loaderThread = new Thread(new LoaderRunnable(this));
						loaderThread.start();
						try
						{
							// The 20 ms pause gives the loader a chance to finish first. The popup
							// appears only if loaderThread is still set afterwards.
							Thread.sleep(20L);
						}
						catch (Exception _e) {}
						// still loading after the short wait: show the popup
						if (loaderThread != null) {
							serviceManager.show(new FriendPopup());
						}
					}
					else
					{
						// When the shop is not ready, its data is requested instead. Because
						// lastState is updated anyway, the loader is not retried until the scene
						// state changes again.
						shopManager.request(true);
					}
				}
			// Recorded on every running tick, so each state change triggers at most once.
			lastState = scene.getState();
		}
	}

	@Override
	public final void onSuspend() {
		// Suspending persists GameData but does not commit its pending action.
		gameData.save();
	}

	@Override
	public final void onFinish() {
		// A pending action is committed twice, first with true and then with false, before the
		// final save.
		if (gameData.pendingAction != null) {
			gameData.commit(true);
			gameData.commit(false);
		}
		gameData.save();
	}
	
	public final long getTimestamp()
    {
    	// Returns the timestamp field held by DataManager.
    	return timestamp;
    }
}
