package se.ixdazo.sportbladet.util;

/**
 * An item that a list or the action bar spinner shows as a title with an image.
 */
public interface TitleAndImageUrlItem {

	String getTitleString();

	/** Null or empty when the item has no image. */
	String getImageUrl();
}
