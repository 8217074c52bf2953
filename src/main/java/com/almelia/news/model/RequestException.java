package com.almelia.news.Model;

/**
 * The error that the older version's results carry in their "exception" field (BaseResult); absent from the tree,
 * written in its plainest form.
 */
public class RequestException extends Exception {
}
