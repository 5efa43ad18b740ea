/*
 * Each getResourceClass call builds a new ResourceClass whose factory makes an empty Response and
 * whose one attribute, "message", writes the child's text into mMessage.
 */
package cn.telvebex.sdk.response;

import cn.telvebex.sdk.attribute.StringAttribute;
import cn.telvebex.sdk.resource.Resource;
import cn.telvebex.sdk.resource.ResourceClass;

/**
 * A server's answer, bound to the "response" element; its "message" child is the text to show.
 */
public class Response extends Resource {
    /**
     * Stays null when the element has no "message" child.
     */
    private String mMessage;

    public static ResourceClass getResourceClass() {
        ResourceClass klass = new ResourceClass(Response.class, "response") {

            @Override
            public Resource factory() {
                return new Response();
            }
        };
        // The anonymous attribute can set the private field because it is declared inside
        // Response.
        klass.getAttributes().put("message", new StringAttribute() {

            @Override
            public void set(Resource resource, String value) {
                ((Response) resource).mMessage = value;
            }

            @Override
            public String get(Resource resource) {
                return ((Response) resource).mMessage;
            }
        });
        return klass;
    }

    public String getMessage() {
        return mMessage;
    }
}
