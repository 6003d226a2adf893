/*
 * Maps integration transfer objects into the player's inner model. A DeviceInfo becomes a Player,
 * each AdTo in it becomes an Ad, and each ad's presentations and conditions go through the
 * matching convert overload. The calls nest, so converting one DeviceInfo walks the whole tree and
 * builds a new list at every level, in source order.
 */
package com.qualatra.player.util;

import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Condition;
import com.qualatra.player.model.inner.Player;
import com.qualatra.player.model.inner.Presentation;
import com.qualatra.player.model.integration.AdTo;
import com.qualatra.player.model.integration.ConditionTo;
import com.qualatra.player.model.integration.DeviceInfo;
import com.qualatra.player.model.integration.PresentationTo;

import java.util.ArrayList;
import java.util.List;

public class ConvertUtil {

	static public Condition convert(ConditionTo to) {
		Condition condition = new Condition();
		condition.setFechaInicio(to.getStartDate());
		condition.setFechaFin(to.getEndDate());
		condition.setType(to.getType());
		// The type test is case-insensitive. For GEOLOCATION the restriction is one joined string,
		// so latitude 10.5, longitude -3.2 and radius 100 give "10.5,-3.2,100". Any other non-null
		// type except DATE_TIME leaves restrictions unset.
		if (to.getType() != null && !to.getType().equalsIgnoreCase("DATE_TIME")) {
			if (to.getType().equalsIgnoreCase("GEOLOCATION")) {			
				condition.setRestrictions(new ArrayList<String>());
				condition.getRestrictions().add(to.getLatitude() + "," + to.getLongitude() + "," + to.getRadius());
			}
		} else {
			// Reached when the type is null or DATE_TIME, so the cron list is copied as the
			// restrictions.
			condition.setRestrictions(to.getCrons());
		}
		return condition;
	}

	static public Presentation convert(PresentationTo to) {
		Presentation presentation = new Presentation();
		presentation.setDescripcion(to.getDescription());
		presentation.setEspecial(to.getSpecial());
		presentation.setFullview(to.getFullview());
		presentation.setId(to.getId());
		presentation.setThumbnail(to.getThumbnail());
		presentation.setPrincipal(to.getPrincipal());
		// Enum valueOf matches names exactly, including case, and throws on an unknown name or on
		// null.
		presentation.setTipo(Presentation.Tipo.valueOf(to.getType()));
		presentation.setTitulo(to.getTitle());
		// A null duration leaves the Presentation's own default in place.
		if (to.getDuration() != null) {
			presentation.setDuracion(to.getDuration().longValue());
		}
		return presentation;
	}
	
	static public Ad convert(AdTo to) {
		Ad ad = new Ad();
		ad.setDescription(to.getDescription());
		ad.setId(to.getId());		 
		ad.setLink(to.getLink());
		ad.setMaxReproductionsByPeriod(to.getMaxReproductionsByPeriod());
		ad.setPeriodicity(to.getPeriodicity());
		List<Presentation> presentations = new ArrayList<Presentation>();
		// A null presentations list would throw here, while an empty one gives an empty list.
		for (PresentationTo presentationTo : to.getPresentations()) {
			presentations.add(convert(presentationTo));
		}
		ad.setPresentations(presentations);
		ad.setQrurl(to.getQrurl());
		ad.setThumbnail(to.getThumbnail());
		ad.setTitle(to.getTitle());
		ad.setPositionInLoop(to.getPositionInLoop());
		List<Condition> conditions = new ArrayList<Condition>();
		// Each condition is converted in turn, so a null conditions list would also throw here.
		for (ConditionTo conditionTo : to.getConditions()) {
			conditions.add(convert(conditionTo));
		}
		ad.setConditions(conditions);				
		return ad;				
	}

	static public Player convert(DeviceInfo info) {
		Player player = new Player();
		player.setId(info.getCode());
		player.setLogo(info.getLogo());
		player.setName(info.getName());
		List<Ad> ads = new ArrayList<Ad>();
		// A null ads list would throw, while an empty one gives a Player with no ads.
		for (AdTo adTo : info.getAds()) {
			ads.add(convert(adTo));
		}
		player.setAds(ads);
		return player;
	}

}
