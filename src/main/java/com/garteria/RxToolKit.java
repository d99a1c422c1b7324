package com.garteria;

import com.toolkit.callback.Filter;
import com.toolkit.callback.ValueCallback;

/**
 * A short form of RxHelper: Build(host, type).filter(...).action(...).register() subscribes under
 * the host's key, Emit sends an event, UnRegister(host) cancels the host's subscriptions.
 */
public class RxToolKit {

  public static <T> Builder<T> Build(Object host, Class<T> type) {
    return new Builder<>(RxHelper.create(host, type));
  }

  public static void Emit(Object event) {
    RxBus.cancel(event);
  }

  public static void UnRegister(Object host) {
    RxBus.getInstance().register(host);
  }

  public static class Builder<T> {

    private final RxHelper.Builder<T> builder;

    private Builder(RxHelper.Builder<T> builder) {
      this.builder = builder;
    }

    public Builder<T> action(ValueCallback<T> action) {
      builder.setCallback(action);
      return this;
    }

    public Builder<T> filter(Filter<T> filter) {
      builder.setFilter(filter);
      return this;
    }

    public void register() {
      builder.execute();
    }
  }
}
