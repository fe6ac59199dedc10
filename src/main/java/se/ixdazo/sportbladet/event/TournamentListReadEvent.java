package se.ixdazo.sportbladet.event;

/**
 * Posted on the default event bus when the sport's shared tournament list has been read, so
 * screens waiting for it can go on.
 */
public class TournamentListReadEvent {
}
