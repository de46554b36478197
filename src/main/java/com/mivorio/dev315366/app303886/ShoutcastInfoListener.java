package com.mivorio.dev315366.app303886;

/** {@link ShoutcastInfoTask.Listener} under the name page 199699 uses. */
public interface ShoutcastInfoListener extends ShoutcastInfoTask.Listener {
}
