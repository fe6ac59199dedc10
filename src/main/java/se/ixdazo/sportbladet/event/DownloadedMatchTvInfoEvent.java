package se.ixdazo.sportbladet.event;

import java.util.Collections;
import java.util.List;

import se.ixdazo.sportbladet.data.MatchTvInfo;

/**
 * Posted sticky with the result of a match TV list download: either the list or an error message.
 */
public class DownloadedMatchTvInfoEvent {

	private final List<MatchTvInfo> tvInfoList;
	private final String errorMessage;

	public DownloadedMatchTvInfoEvent(List<MatchTvInfo> tvInfoList) {
		this.tvInfoList = tvInfoList;
		this.errorMessage = null;
	}

	public DownloadedMatchTvInfoEvent(String errorMessage) {
		this.tvInfoList = Collections.emptyList();
		this.errorMessage = errorMessage;
	}

	public boolean hasNoErrorMessage() {
		return errorMessage == null;
	}

	/** Empty when the download failed. */
	public List<MatchTvInfo> getTvInfoList() {
		return tvInfoList;
	}

	@Override
	public String toString() {
		return hasNoErrorMessage()
				? "DownloadedMatchTvInfoEvent[" + tvInfoList.size() + " items]"
				: "DownloadedMatchTvInfoEvent[error=" + errorMessage + "]";
	}
}
