package app.menu;

import app.core.ManagerRegistry;

/**
 * The menu's name for the registry: LifecycleHub.getInstance() is the registry that keeps the
 * activity attached last.
 */
public final class LifecycleHub extends ManagerRegistry
{
}
