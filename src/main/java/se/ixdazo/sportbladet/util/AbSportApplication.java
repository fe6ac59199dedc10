package se.ixdazo.sportbladet.util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import android.app.Application;

/**
 * What every sport's application offers its screens: the shared image loader, the device id that
 * the message server knows the device by, and the chosen news sections.
 */
public abstract class AbSportApplication extends Application {

	public enum SportType {
		FOTBOLL
	}

	protected ImageDownloader imageDownloader;
	protected String deviceUuid;

	public ImageDownloader getImageDownloader() {
		return imageDownloader;
	}

	public String getDeviceUuid() {
		return deviceUuid;
	}

	public SportProperties getSportsProperties() {
		return PropertiesHelper.getSportProperties();
	}

	public String getCountryFlagUrlFromImageName(String countryName) {
		return PropertiesHelper.getCountryFlagUrl(countryName);
	}

	public URI getCountryFlagUriFromImageName(String countryName) {
		return ImageDownloader.createUri(getCountryFlagUrlFromImageName(countryName));
	}

	/** A fresh list each call, as callers add to it. */
	public List<Integer> getSelectedSectionsIdList() {
		return new ArrayList<Integer>(new FotbollSelectedSectionsStore(this).readSelectedSectionIds());
	}
}
