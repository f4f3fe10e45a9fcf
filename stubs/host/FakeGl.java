/*
 * Stand-in for the GPU (stubs/): a GL10 that is also GL11 and GL11ExtensionPack, as the game casts it.
 * It draws nothing. It hands out names for glGen*, keeps what is bound, answers the few queries the
 * game makes, and counts what is drawn, so the renderer runs on the host and its work can be read.
 */
package host;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public final class FakeGl {
	/** Names handed out so far, by glGen* and by glGenTextures alone. */
	public int names, texturesMade;
	/** Draw calls and the indices or vertices they drew since the last take(). */
	public int draws, elements;
	/** What is bound, by bind method and target. */
	public final Map<String, Integer> bound = new HashMap<>();
	public final GL10 gl = (GL10)Proxy.newProxyInstance(FakeGl.class.getClassLoader(),
			new Class<?>[] {GL10.class, GL11.class, GL11ExtensionPack.class}, (proxy, method, args) -> answer(method.getName(), args, method.getReturnType()));

	private Object answer(String name, Object[] args, Class<?> type) {
		if (name.startsWith("glGen")) {
			int n = (Integer)args[0];
			for (int i = 0; i < n; i++) {
				if (args[1] instanceof int[]) ((int[])args[1])[(Integer)args[2] + i] = ++names;
				else ((IntBuffer)args[1]).put(++names);
			}
			if (name.equals("glGenTextures")) texturesMade += n;
		} else if (name.startsWith("glBind")) {
			bound.put(name + ":" + args[0], (Integer)args[args.length - 1]);
		} else if (name.equals("glDrawElements") || name.equals("glDrawArrays")) {
			draws++;
			elements += (Integer)args[name.equals("glDrawArrays") ? 2 : 1];
		} else if (name.equals("glGetString")) {
			return (Integer)args[0] == GL10.GL_EXTENSIONS ? "GL_OES_framebuffer_object" : "host";
		} else if (name.equals("glCheckFramebufferStatusOES")) {
			return GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES;
		} else if (name.equals("hashCode")) {
			return System.identityHashCode(this);
		} else if (name.equals("equals")) {
			return args[0] == gl;
		} else if (name.equals("toString")) {
			return "FakeGl";
		}
		return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
	}
}
