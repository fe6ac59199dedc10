package se.ixdazo.sportbladet.event;

/**
 * Posted when the user leaves a team's push settings, where the team's topics may have been
 * toggled; the team screen then registers them if they changed.
 */
public class TopicTeamChangedEvent {
}
