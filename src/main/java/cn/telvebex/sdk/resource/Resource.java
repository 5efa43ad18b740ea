package cn.telvebex.sdk.resource;

/**
 * Base of the objects that a ResourceClass fills from an XML element.
 */
public abstract class Resource {
}
