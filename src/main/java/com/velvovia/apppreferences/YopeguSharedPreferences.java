/*
 * Stores the app's sync state, last known city and last coordinates in one private
 * SharedPreferences file. Each setter writes through a single shared Editor and commits at once.
 * Each getter first re-reads the whole file into the preferences map through retrieve(), then
 * reads one key. Keys that have never been written fall back to false, 0 or null, because the null
 * returned for them fails on unboxing and the NullPointerException is caught.
 */
package com.velvovia.apppreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvovia.model.City;
import com.velvovia.wrapper.CityWrapper;

import java.util.Map;

public class YopeguSharedPreferences {
	
	/**
	 * The file name is the simple class name, so renaming this class points at a new, empty file
	 * and loses every stored value.
	 */
	String APP_SHARED_PREFS = YopeguSharedPreferences.class.getSimpleName();
	
	// MARK saving variables to preferences
	
	private final SharedPreferences sharedPreferences;
	/**
	 * Created once in the constructor and reused by every setter; each put is followed by
	 * commit(), which writes synchronously before the setter returns.
	 */
	private final SharedPreferences.Editor sharedPreferencesEditor;
	
	/**
	 * A snapshot of the whole file; it is refreshed by each getter, so a value committed after
	 * construction is still seen.
	 */
	private Map<String, ?> preferences;
	
	String INITIAL_SYNC_COMPLETE = "initialSyncComplete";
	String ERROR_IN_SYNC         = "errorInSync";

	// MARK Create object of this and save the values
		public YopeguSharedPreferences(Context context) {
			
			this.sharedPreferences = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
			this.sharedPreferencesEditor = sharedPreferences.edit();

			this.preferences = retrieve();
		}
		
		public void engineSyncronizationWithoutErrors() {
			
			sharedPreferencesEditor.putBoolean(ERROR_IN_SYNC, false);
			sharedPreferencesEditor.commit();
			
		}
		public void anErrorOcurredInSyncronization() {
			
			sharedPreferencesEditor.putBoolean(ERROR_IN_SYNC, true);
			sharedPreferencesEditor.commit();
			
		}
		
		public void citySyncronizationWithoutErrors(City city) {
			String cityObjectId = city.getObjectId();
			// The key is the city's object id, which sits in the same namespace as the fixed keys
			// such as initialSyncComplete.
			sharedPreferencesEditor.putBoolean(cityObjectId, true);
			sharedPreferencesEditor.commit();
			
		}
		
		public void firstSyncronizationWasOk() {
			
			sharedPreferencesEditor.putBoolean(INITIAL_SYNC_COMPLETE, true);
			sharedPreferencesEditor.commit();
			
		}
		
		
		public void setLastKnownCity(String cityTitle) {
			sharedPreferencesEditor.putString("lastKnownCity", cityTitle );
			
			System.out.println("setLastKnownCity " + cityTitle);
			sharedPreferencesEditor.commit();
		}
		
		/**
		 * Returns null when the file is empty or when the title lookup throws a
		 * NullPointerException or IndexOutOfBoundsException, for example if setLastKnownCity was
		 * never called and the stored name is null.
		 */
		public City getLastKnownCity() {
			//let's try to load information 
			City lastKnownCity = null;
			
			this.preferences = retrieve();
			
			if (preferences.size() > 0 ){
				
				try { 
					String lastKnownCityName = (String)preferences.get("lastKnownCity");
					CityWrapper cityWrapper = new CityWrapper();
					lastKnownCity = cityWrapper.getCityObjectFromTitle(lastKnownCityName);
				} catch (NullPointerException npe) {
				
				} catch (IndexOutOfBoundsException iobe) {
					
				}
			
			}
			
			
			return lastKnownCity;
		}
		
		public void setLastLatitude(float lastLatitude) {
			sharedPreferencesEditor.putFloat("lastKnownLatitude", lastLatitude );
			sharedPreferencesEditor.commit();
		}
		
		public float getLastLatitude() {
			
			float lastKnownLatitude = 0;
			
			this.preferences = retrieve();
			
			if  (preferences.size() > 0 ){
				
				try { 
				 // A missing key makes get() return null, and unboxing that throws the caught
				 // exception, so for example before any setLastLatitude call this returns 0. A
				 // value of another type under this key would throw an uncaught
				 // ClassCastException.
				 lastKnownLatitude = (Float) preferences.get("lastKnownLatitude");
				} catch (NullPointerException npe) {
					
				} 
			}
			
			return lastKnownLatitude;
		}
		
		public void setLastLongitude(float lastLongitude) {
			sharedPreferencesEditor.putFloat("lastKnownLongitude", lastLongitude );
			sharedPreferencesEditor.commit();
		}
		
		public void currentUserHasLocationCreated() {
			sharedPreferencesEditor.putBoolean("userHasLocationAssociated", true );
			
			sharedPreferencesEditor.commit();
		}
		
		public boolean wasCurrentUserLocationCreated() {
			
			this.preferences = retrieve();
			
			
			boolean userHasLocationAssociated = false;
			if  (preferences.size() > 0 ){
				try { 
					userHasLocationAssociated = (Boolean) preferences.get("userHasLocationAssociated");
				} catch (NullPointerException npe) {
						
				} 
			}
			
			
			return userHasLocationAssociated;
		}
		
		public float getLastLongitude() {
			float lastKnownLongitude = 0;
			
			this.preferences = retrieve();
			
			if  (preferences.size() > 0 ){
				try { lastKnownLongitude = (Float) preferences.get("lastKnownLongitude");
				} catch (NullPointerException npe) {
					
				}
			}
			
			return lastKnownLongitude;
		}
		
		/**
		 * Returns true only when citySyncronizationWithoutErrors has stored true for this city's
		 * object id; an unknown city, or an empty file, returns false.
		 */
		public boolean isCitySyncronizedForTheFirstTime(City city) {
			
			String cityObjectId = city.getObjectId();
			
			this.preferences = retrieve();
			
			if  (preferences.size() > 0 ){
				
				try { 
					boolean cityHasBeenSynced =  (Boolean) preferences.get(cityObjectId);
					
					if (cityHasBeenSynced) {
						return true;
					}
			
					
				} catch (NullPointerException npe) {
								
				}
			}
			
			return false; // this means the city has never been synced
		
		}
		
		public boolean isInitialSyncDone() {
			
			boolean initialSyncComplete = false;
			
			this.preferences = retrieve();
			
			if  (preferences.size() > 0 ){
				
				try { initialSyncComplete = (Boolean) preferences.get(INITIAL_SYNC_COMPLETE);
				if (initialSyncComplete) {
					return true;
				}
				
				} catch (NullPointerException npe) {
					
				}
			}
			
			return false; // this means we need to do a synchronization since it is the first time
							//the app is used in the phone
		
		}
		
		public boolean anErrorInSyncEngineOcurredBefore() {
			
			boolean errorInSync = false;
			
			this.preferences = retrieve();
			
			if  (preferences.size() > 0 ){
				
				try { errorInSync = (Boolean) preferences.get(ERROR_IN_SYNC);
				
					
						if (errorInSync) {
							return true;
						}
				
				}
				catch (NullPointerException npe) {
					
				}
			}
			
			// Only reached when the stored flag is false or missing, so this always returns false.
			return errorInSync; // again, this means there has not been any previous error in sync
		
		}
		
		
		public Map<String, ?> retrieve() {
			   
			   return this.sharedPreferences.getAll();		   
		   }

}
