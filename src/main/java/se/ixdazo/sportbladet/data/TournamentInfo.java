package se.ixdazo.sportbladet.data;

/**
 * Settings of one tournament that a sport's properties may list. Football lists none
 * (SportProperties.getTournamentInfoList is empty), so nothing reads it yet.
 */
public class TournamentInfo {
}
