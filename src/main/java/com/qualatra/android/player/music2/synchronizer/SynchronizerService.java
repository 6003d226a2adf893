/*
 * Runs one synchronization per received intent, then broadcasts ACTION_RESP so that listening
 * activities learn it finished. On first use, onHandleIntent builds the configuration service, the
 * facade and the Synchronizer for the ads folder. synchronize registers this service as the event
 * listener around the Synchronizer call, and onEvent updates the shared static result and flags.
 * On completion, onEvent saves the advertiser settings, records the event date and deletes ads the
 * current advertiser does not use.
 */
package com.qualatra.android.player.music2.synchronizer;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.qualatra.android.player.music2.services.ConfigurationSvcImpl;
import com.qualatra.android.player.music2.services.ServiceFacadeImpl;
import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.qualatra.player.common.gc.GarbageCollector;
import com.qualatra.player.model.integration.AudioVotedWrapper;
import com.qualatra.player.synchronizer.Synchronizer;
import com.qualatra.player.synchronizer.SynchronizerEvent;
import com.qualatra.player.synchronizer.SynchronizerOnEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SynchronizerService extends IntentService implements SynchronizerOnEventListener  {
	
	public class SynchronizationBinder extends Binder {
        public SynchronizerService getService() {
            return SynchronizerService.this;
        }
    }

	/**
	 * Static, so the latest outcome and the in-progress flag can be read without a service
	 * instance. The constructor replaces result with a fresh object.
	 */
	public static SynchronizerResult result;
	public static Boolean IS_SYNCHRONIZING = false;
	
	public enum SynchronizationState {
		READY_TO_APPLY, SYNCHRONIZING, WAITING,APPLIED,SYNCHRONIZE_NOW
	}

	private ConfigurationUtil configurationUtil;
	private Synchronizer synchronizer;
	private ServiceFacadeImpl service;
	private final IBinder mBinder = new SynchronizationBinder();
	/**
	 * Set by synchronizeNow and consumed by the next synchronize call, which clears it and asks
	 * the Synchronizer to force its next run.
	 */
	private static boolean forceNextSynchronization = false;
	private ConfigurationSvcImpl configurationSvc;

	public SynchronizerService() {
		super(SynchronizerService.class.getSimpleName());
		result = new SynchronizerResult();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (service == null) {
			configurationUtil = (ConfigurationUtil)getApplication();
			configurationSvc = new ConfigurationSvcImpl(configurationUtil);
			service = new ServiceFacadeImpl(configurationSvc);
			synchronizer = Synchronizer.getInstance(ConfigurationUtil.getAdsFolder(), service,configurationSvc);
		}
		
		// The broadcast is sent after synchronize returns, whether the run succeeded or not, so
		// receivers must read result for the outcome.
		Intent broadcastIntent = new Intent();
	    result = synchronize();
		broadcastIntent.setAction(SynchronizerResponseReceiver.ACTION_RESP);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcastIntent);
        
	}
	
	protected SynchronizerResult synchronize(){
		// Both flags are reset first. Success is then set true before the call, and only an
		// onFatalError event turns it back to false. pendingChanges becomes true only on
		// onComplete.
		result.setPendingChanges(false);
		result.setSuccessfulSynchronization(false);
		
		
		if (forceNextSynchronization==true){
			forceNextSynchronization=false;
			synchronizer.forceNextSynchronization();
		}
		
		// Events raised after removeSynchronizerOnEventListener no longer reach this service.
		synchronizer.addSynchronizerOnEventListener(this);
		IS_SYNCHRONIZING=true;
		result.setSuccessfulSynchronization(true);
		synchronizer.synchronize();
		IS_SYNCHRONIZING=false;
		synchronizer.removeSynchronizerOnEventListener(this);
		
		return result;
	}

    @Override
    public void onEvent(final SynchronizerEvent event) {
        
        if (event.getType().equals(SynchronizerEvent.SynchronizerEventType.onComplete)){
        	
        	Log.i(SynchronizerService.class.getSimpleName(), "Anunciante: "+ configurationUtil.getAnunciante());
        	//persiste la informacion de configuracion de este movil.
        	configurationUtil.saveAnunciante();
        	configurationUtil.updateLastUpdate(event.getEventDate());
        	
        	//elimina toda la publicidad que no haga parte de este anunciante.
        	GarbageCollector.deleteNotUsedAds(ConfigurationUtil.getAdsFolder(), configurationUtil.getAnunciante());
        	
        	if (result!=null){
        		result.setPendingChanges(true);
				result.setSuccessfulSynchronization(true);
        	}
        	
        	IS_SYNCHRONIZING=false;
        } else if(event.getType().equals(SynchronizerEvent.SynchronizerEventType.onFatalError)){
			if (result!=null){
				result.setSuccessfulSynchronization(false);
			}
			IS_SYNCHRONIZING=false;
			
		}
    }
    
    
    /**
     * Groups votes by player id and puts votes without one under the current advertiser's id. For
     * example, votes from A, null and A with advertiser B give {A: two votes, B: one vote}.
     */
    private Map<String,List<AudioVotedWrapper>> processVotes(List<AudioVotedWrapper> votes){
    	Map<String,List<AudioVotedWrapper>> groupVotes = new HashMap<String,List<AudioVotedWrapper>>();
    	for (AudioVotedWrapper vote : votes){
    		String ownerId = vote.getPlayerId();
    		if (ownerId==null){
    			ownerId = configurationUtil.getAnunciante().getId();
    		}
    		if (groupVotes.containsKey(ownerId)){
    			groupVotes.get(ownerId).add(vote);
    		} else {
    			List<AudioVotedWrapper> list = new ArrayList<AudioVotedWrapper>();
    			list.add(vote);
    			groupVotes.put(ownerId,list);
    		}
    	}
    	return groupVotes;
    }

    /**
     * Only raises the flag; the forced run happens on the next intent the service handles.
     */
    public static void synchronizeNow(){
    	forceNextSynchronization=true;
    }
    
    /**
     * An inner class, so each instance is tied to the SynchronizerService that created it.
     */
    public class SynchronizerResult {
		private boolean successfulSynchronization;
		private boolean pendingChanges;

		public boolean isSuccessfulSynchronization() {
			return successfulSynchronization;
		}

		public void setSuccessfulSynchronization(boolean successfulSynchronization) {
			this.successfulSynchronization = successfulSynchronization;
		}

		public boolean isPendingChanges() {
			return pendingChanges;
		}

		public void setPendingChanges(boolean pendingChanges) {
			this.pendingChanges = pendingChanges;
		}
		
	}
    
}
