/*
 * Wraps one adapter so that it serves every type assignable to a given class: create accepts the
 * requested type only when it falls under the hierarchy, and returns a wrapper that passes writes
 * through unchanged and checks each read value against the requested raw type.
 */
package typeadapter;

import codec.Codec;
import codec.CodecException;
import codec.TypeAdapter;
import codec.TypeAdapterFactory;
import reflect.TypeToken;
import stream.JsonException;
import stream.JsonReader;
import stream.JsonWriter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public final class TypeHierarchyAdapterFactory implements TypeAdapterFactory
{
	public final Class typeHierarchy;
	public final TypeAdapter adapter;

	public TypeHierarchyAdapterFactory(Class c, TypeAdapter adapter)
	{
		typeHierarchy = c;
		this.adapter = adapter;
	}

	@Override
	public final <T2> TypeAdapter<T2> create(Codec codec, TypeToken<T2> typeToken)
	{
		Class<? super T2> rawType = typeToken.rawType;
		// Types outside the hierarchy get null from this factory.
		if (!typeHierarchy.isAssignableFrom(rawType))
			return null;
		return (TypeAdapter<T2>) new TypeAdapter<Object>()
		{
			@Override
			public final Object read(JsonReader in) throws JsonException, MalformedURLException, UnknownHostException
			{
				Object result = adapter.read(in);
				// Null passes through. A value of another class fails: for example, a Number
				// hierarchy asked for Integer that reads a Double.
				if (result != null && !rawType.isInstance(result))
					throw new CodecException("Expected a " + rawType.getName() + " but was " + result.getClass().getName());
				return result;
			}

			@Override
			public final void write(JsonWriter out, Object value) throws IOException
			{
				adapter.write(out, value);
			}
		};
	}

	@Override
	public final String toString()
	{
		return "Factory[typeHierarchy=" + typeHierarchy.getName() + ",adapter=" + adapter + "]";
	}
}
