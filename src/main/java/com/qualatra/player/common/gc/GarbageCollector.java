/*
 * Deletes stale presentation folders. It collects the ids of the player's ads and components, plus
 * the fixed name "interactive". It then removes every subdirectory of the given folder whose name
 * is not among those ids and that was last modified more than 24 hours ago. Plain files are left
 * untouched, and a folder that does not exist makes the call do nothing.
 */
package com.qualatra.player.common.gc;

import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.inner.Player;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class GarbageCollector {
	
	private static final Logger LOGGER = Logger.getLogger(GarbageCollector.class.getSimpleName());
	
	public static void deleteNotUsedAds(String presentacionesDir, Player player){
		List<String> adsIds = new ArrayList<String>();
		for (Ad ad :player.getAds()) {
			adsIds.add(ad.getId());
		}
		for (Component component :player.getComponents()) {
			adsIds.add(component.getId());
		}
		adsIds.add("interactive");
		
		if(adsIds.isEmpty()){
			return;
		}
		File presentaciones = new File(presentacionesDir);
		if(!presentaciones.exists()) {
			return;
		}
		for (final File fileEntry : presentaciones.listFiles()) {
			/**
			 * Solo si no es una de las presentaciones actuales y tiene más de un día se borra
			 */
			if(fileEntry.isDirectory() && !adsIds.contains(fileEntry.getName()) && fileEntry.lastModified() < (new Date().getTime()-24L*60*60*1000)){
				LOGGER.log(Level.INFO, "Borrando archivo sin usar: {0}", fileEntry.getPath());
				// deleteQuietly removes the whole directory tree and swallows failures. A
				// directory that could not be deleted is simply considered again on the next call.
				FileUtils.deleteQuietly(fileEntry);
			}
		}
		
	}
}
