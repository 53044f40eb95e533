package jApp;

/** A task given to Undoer.execute, which calls doIt. */
public abstract class UndoableTask extends AbstractTask
{
}
