/*
 * Maps transfer objects from the service into the player's own model: conditions, presentations,
 * ads, and a player with its ads. Each convert overload builds a fresh object and copies fields
 * across one by one. The Ad and Player overloads call the narrower overloads for their nested
 * lists, so converting a DeviceInfo reaches down to every presentation and condition. Nested lists
 * are rebuilt as new lists of converted items.
 */
package com.qualatra.player.model.util;

import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Condition;
import com.qualatra.player.model.inner.DownloadState;
import com.qualatra.player.model.inner.Player;
import com.qualatra.player.model.inner.Presentation;
import com.qualatra.player.model.integration.AdTo;
import com.qualatra.player.model.integration.ConditionTo;
import com.qualatra.player.model.integration.DeviceInfo;
import com.qualatra.player.model.integration.PresentationTo;

import java.util.ArrayList;
import java.util.List;

public class ConvertUtil {

    public static Condition convert(ConditionTo to) {

        Condition condition = new Condition();
        condition.setFechaInicio(to.getStartDate());
        condition.setFechaFin(to.getEndDate());
        condition.setType(to.getType());

        // The type is compared ignoring case. A null type or DATE_TIME takes the cron list as
        // restrictions, GEOLOCATION gets a single entry, and any other type leaves restrictions
        // unset.
        if ((to.getType() != null) && (!to.getType().equalsIgnoreCase("DATE_TIME"))) {

            if (to.getType().equalsIgnoreCase("GEOLOCATION")) {
                condition.setRestrictions(new ArrayList<String>());
                // Latitude -34.6, longitude -58.4 and radius 500 give the one restriction
                // -34.6,-58.4,500.
                condition.getRestrictions().add(to.getLatitude() + "," + to.getLongitude() + "," + to.getRadius());
            }
        } else {
            condition.setRestrictions(to.getCrons());

        }

        return condition;
    }

    public static Presentation convert(PresentationTo to) {

        Presentation p = new Presentation();
        p.setDescripcion(to.getDescription());
        p.setEspecial(to.getSpecial());
        p.setFullview(to.getFullview());
        p.setId(to.getId());
        p.setThumbnail(to.getThumbnail());
        p.setPrincipal(to.getPrincipal());

        // valueOf needs an exact constant name; an unknown name throws IllegalArgumentException
        // and a null type a NullPointerException, aborting the whole conversion.
        p.setTipo(Presentation.Tipo.valueOf(to.getType()));

        p.setTitulo(to.getTitle());
        // A null duration leaves the Presentation's default in place; otherwise the value is
        // narrowed with longValue.
        if (to.getDuration() != null) {
            p.setDuracion(to.getDuration().longValue());
        }

        return p;
    }

    public static Ad convert(AdTo to) {

        Ad ad = new Ad();
        ad.setArtist(to.getArtist());
        ad.setClientImage(to.getClientImage());
        ad.setDescription(to.getDescription());
        ad.setId(to.getId());
        ad.setLink(to.getLink());
        ad.setMaxReproductionsByPeriod(to.getMaxReproductionsByPeriod());
        ad.setPeriodicity(to.getPeriodicity());
        ad.setMrlOptions(to.getMrlOptions());
        ad.setCompleteCommand(to.getCompleteCommand());
        ad.setStartCommand(to.getStartCommand());
        ad.setType(to.getType());
        ad.setSongImage(to.getSongImage());
        // The presentation and condition lists are never null; they are empty when the source has
        // none.
        List<Presentation> presentations = new ArrayList<>();
        if (to.getPresentations() != null) {
            for (PresentationTo presentationTo : to.getPresentations()) {
                presentations.add(convert(presentationTo));
            }
        }

        ad.setContainers(to.getContainers());
        ad.setPresentations(presentations);
        ad.setQrurl(to.getQrurl());
        ad.setThumbnail(to.getThumbnail());
        ad.setTitle(to.getTitle());
        ad.setNoVideo(to.getNoVideo());

        ad.setIsExplicit(to.getIsExplicit());
        ad.setIsHot(to.getIsHot());
        // These two values are fixed, 100 percent and READY, rather than taken from the transfer
        // object.
        ad.setReproductionPercent(100d);
        ad.setDownloadState(DownloadState.READY);
        ad.setDuration(to.getDuration());
        ad.setMetadata(to.getMetadata());

        ad.setExternalPopularity(to.getExternalPopularity());

        ad.setExternalIsExplicit(to.getExternalIsExplicit());
        ad.setExternalIsHot(to.getExternalIsHot());
        ad.setExternalImageUrl(to.getExternalImageUrl());

        ad.setExternalAcousticness(to.getExternalAcousticness());
        ad.setExternalDanceability(to.getExternalDanceability());
        ad.setExternalEnergy(to.getExternalEnergy());
        ad.setExternalInstrumentalness(to.getExternalInstrumentalness());
        ad.setExternalKey(to.getExternalKey());
        ad.setExternalLiveness(to.getExternalLiveness());
        ad.setExternalLoudness(to.getExternalLoudness());
        ad.setExternalMode(to.getExternalMode());
        ad.setExternalTimeSignature(to.getExternalTimeSignature());
        ad.setExternalSpeechiness(to.getExternalSpeechiness());
        ad.setExternalTempo(to.getExternalTempo());
        ad.setExternalValence(to.getExternalValence());

        ad.setPlaylist(to.getPlaylist());

        ad.setPositionInLoop(to.getPositionInLoop());

        // FileStatStoreSvcImpl uses these publication fields for its file names and Stat contents,
        // so they must survive the conversion.
        ad.setPublishable(to.getPublishable());
        ad.setPublisher(to.getPublisher());
        ad.setPublicationPublishable(to.getPublicationPublishable());
        ad.setPublicationPublisher(to.getPublicationPublisher());
        ad.setPublicationKey(to.getPublicationKey());
        ad.setPublicationInfo(to.getPublicationInfo());
        ad.setPublicationPublishableName(to.getPublicationPublishableName());
        ad.setPublicationPublisherName(to.getPublicationPublisherName());
        ad.setPublishableName(to.getPublishableName());
        ad.setPublisherName(to.getPublisherName());

        List<Condition> conditions = new ArrayList<>();
        if (to.getConditions() != null) {
            for (ConditionTo conditionTo : to.getConditions()) {
                conditions.add(convert(conditionTo));
            }
        }
        ad.setConditions(conditions);

        return ad;
    }

    public static Player convert(DeviceInfo info) {

        Player player = new Player();
        player.setSpeaker(info.getSpeaker());
        // The player id comes from the device code.
        player.setId(info.getCode());
        player.setLogo(info.getLogo());
        player.setName(info.getName());
        player.setX(info.getX());
        player.setY(info.getY());
        player.setWidth(info.getWidth());
        player.setHeight(info.getHeight());
        player.setZ(info.getZ());

        List<Ad> ads = new ArrayList<>();

        // info must carry a non-null ad list, or this loop throws a NullPointerException.
        for (AdTo ad : info.getAds()) {
            ads.add(ConvertUtil.convert(ad));
        }

        player.setAds(ads);
        return player;
    }
}
