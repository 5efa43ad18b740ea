package cn.telvebex.sdk.response;

/**
 * A response whose body is a list of resources.
 */
public abstract class ListResponse extends Response {
}
