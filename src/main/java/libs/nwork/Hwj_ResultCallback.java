package libs.nwork;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 请求回调，T 取自匿名子类的泛型参数
 */
public abstract class Hwj_ResultCallback<T> {

	private Type mType;

	/**
	 * Must be subclassed with an explicit type argument, for example
	 * new Hwj_ResultCallback<Hwg_BaseResult>() { ... }. For String the type is String.class itself.
	 */
	public Hwj_ResultCallback() {
		// This is the subclass's direct parent; a deeper subclass whose parent is not generic
		// throws here.
		Type superclass = getClass().getGenericSuperclass();
		if (!(superclass instanceof ParameterizedType)) {
			throw new RuntimeException("Missing type parameter.");
		}
		// A generic argument such as List<X> stays a ParameterizedType, not a Class.
		mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
	}

	public Type getType() {
		return mType;
	}

	public abstract void onSuccess(T response);

	/**
	 * Does nothing by default, so subclasses may override only onSuccess.
	 */
	public void onFailure(Exception e) {
	}
}
