package se.ixdazo.sportbladet.data;

/**
 * The kind of an entry in an article list, which decides how it opens.
 */
public enum ArticleEnum {
	/** A news article, opened in the article screen. */
	TEXT,
	/** A blog post, opened by its link in a web view. */
	BLOG,
	/** A list of articles (e.g. TV clips), opened by its section URL. */
	LIST,
	/** A link opened in the browser. */
	LINK,
	/** A kind this version does not know. */
	UNKNOWN
}
