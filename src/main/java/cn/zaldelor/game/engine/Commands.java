/*
 * Runs a scripted sequence of actor actions one frame at a time. A Commands object holds an
 * ordered list of Command steps that all drive one AbstractActor. tick(), called once per frame,
 * first counts down a start delay, then calls execute() on the current step until that step
 * returns false, and then moves to the next step. After the last step, init() either rearms the
 * countdown from the initial value, so the script loops, or leaves it idle. interrupt() and
 * resume() pause the current step and later either restore the actor's state or restart the step.
 */
package cn.zaldelor.game.engine;

import cn.zaldelor.game.game.AbstractActor;
import cn.zaldelor.game.game.Gameable;
import cn.zaldelor.game.util.Constant;

import java.util.Vector;

public class Commands
{
  public static final byte COMMAND_STAND = 1;
  public static final byte COMMAND_FIRE = 2;
  public static final byte COMMAND_WALK = 3;
  public static final byte COMMAND_WALK_FIRE = 4;
  public static final byte COMMAND_WALK_TO = 5;
  public static final byte COMMAND_WALK_FIRE_TO = 6;
  public static final byte COMMAND_DROP = 7;
  public static final byte COMMAND_DROP_FIRE = 8;
  public static final byte COMMAND_DROP_TO = 9;
  public static final byte COMMAND_DROP_FIRE_TO = 10;
  public static final byte COMMAND_JUMP = 11;
  public static final byte COMMAND_JUMP_TO = 12;
  public static final byte COMMAND_DISAPPEAR = 13;
  public static final byte COMMAND_CHANGELINE = 14;
  public static final byte COMMAND_BORN = 15;
  public static final byte COMMAND_TURN = 16;
  public static final byte COMMAND_CREATEACTOR = 17;
  /**
   * True while steps are being executed; false while counting down or idle.
   */
  private boolean running;
  /**
   * Set by end() or interrupt(); while it is true, tick() leaves the current step untouched. Only
   * start(), schedule() and resume() clear it.
   */
  private boolean interrupt;
  private Vector commands;
  private Command command;
  private AbstractActor actor;
  /**
   * Position of the current step. As a byte it can only address the first 127 steps.
   */
  private byte index;
  /**
   * Countdown target for the next start, compared against ticks times Constant.FRAME_INTERVAL; -1
   * means no start is pending.
   */
  private int delay = -1;
  /**
   * Delay reused by init() after each pass; zero or less means the script runs once and then
   * idles.
   */
  private int initial = -1;

  private int ticks;
  /**
   * Actor state saved by interrupt() and put back by resume(false).
   */
  private byte resumeState;

  public Commands()
  {
  }

  /**
   * Copies the schedule, position and a fresh clone of every step, but no actor, so call setActor
   * on the copy before it ticks. Expects add() to have been called at least once, since it reads
   * the command list.
   */
  public Commands clone()
  {
    Commands cmds = new Commands();
    cmds.running = this.running;
    cmds.interrupt = this.interrupt;
    cmds.index = this.index;
    cmds.delay = this.delay;
    cmds.initial = this.initial;

    cmds.resumeState = this.resumeState;

    cmds.ticks = this.ticks;
    cmds.commands = new Vector(2, 2);

    for (int i = 0; i < this.commands.size(); i++) {
      Command cmd = ((Command)this.commands.elementAt(i)).clone();
      cmds.commands.addElement(cmd);
    }

    return cmds;
  }

  /**
   * Binds the actor here and on every step already added; steps added later keep their own actor,
   * so call this after the last add(). A null actor is ignored and the old binding is kept.
   */
  public void setActor(AbstractActor actor) {
    if (actor != null) {
      this.actor = actor;
      for (int i = 0; i < this.commands.size(); i++) {
        Command cmd = (Command)this.commands.elementAt(i);
        cmd.actor = actor;
      }
    }
  }

  /**
   * The list is created on the first add, with room for five steps.
   */
  public void add(Command command) {
    if (this.commands == null) {
      this.commands = new Vector(5, 2);
    }
    this.commands.addElement(command);
  }

  /**
   * With an empty list, start() returns at once, so the script stays idle until steps are added
   * again.
   */
  public void clear()
  {
    if (this.commands != null) {
      this.commands.removeAllElements();
    }
    this.running = false;
  }

  /**
   * Arms the countdown: the first start comes after delay, and each later pass, through init(),
   * waits initial. Example: schedule(0, 300) runs once after 300 units; schedule(600, 0) starts on
   * the first tick and then repeats 600 units after each pass ends.
   */
  public void schedule(int initial, int delay) {
    this.initial = initial;
    this.delay = delay;
    this.ticks = 0;
    this.running = false;
    this.interrupt = false;
  }

  /**
   * Stops further steps without recording the actor state, unlike interrupt().
   */
  public void end() {
    this.interrupt = true;
  }

  /**
   * Records the actor's state so that resume(false) can restore it; an actor must already be set.
   */
  public void interrupt() {
    this.interrupt = true;


    this.resumeState = (byte)this.actor.getState();
  }

  /**
   * If the pause came after the last step, the script is rearmed through init() instead. With next
   * true the actor stands and the current step restarts from count zero; with false the saved
   * state is restored and the step continues from its count.
   */
  public void resume(boolean next) {
    if (this.index >= this.commands.size()) {
      init();
    } else {
      this.interrupt = false;
      this.command = ((Command)this.commands.elementAt(this.index));




      if (next) {
        this.actor.stand();
        this.command.init();
      } else {
        this.actor.changeState(this.resumeState);
      }
    }
  }

  /**
   * Ends a pass: the countdown is rearmed from initial when that is positive; otherwise delay
   * becomes -1 and the script idles.
   */
  public void init() {
    if (this.initial > 0) {
      this.delay = this.initial;
    }
    else {
      this.delay = -1;
    }
    this.ticks = 0;
    this.running = false;
  }

  /**
   * Resets every step's count so a repeated pass starts fresh, then begins at the first step. With
   * no steps it returns and running stays false.
   */
  public void start() {
    if ((this.commands == null) || (this.commands.size() == 0)) {
      return;
    }

    for (int i = 0; i < this.commands.size(); i++) {
      ((Command)this.commands.elementAt(i)).init();
    }

    this.running = true;
    this.interrupt = false;
    this.index = 0;
    this.command = ((Command)this.commands.elementAt(this.index));
  }

  public void tick() {
    if (!this.running) {
      if (this.delay >= 0) {
        this.ticks += 1;
        // Example: with a delay of 500 and a frame interval of 50, the tenth tick reaches 500 and
        // starts the script.
        if (this.ticks * Constant.FRAME_INTERVAL >= this.delay)
          start();
      }
    }
    else if (!this.interrupt) {
      // No current step: stop and cancel any pending start.
      if (this.command == null) {
        this.running = false;
        this.delay = -1;
      } else if (!this.command.execute()) {
        // A step reports completion by returning false; advance to the next step, and after the
        // last one end the pass through init().
        this.index = ((byte)(this.index + 1));
        if (this.index >= this.commands.size())
          init();
        else
          this.command = ((Command)this.commands.elementAt(this.index));
      }
    }
  }

  /**
   * One script step. command selects the behaviour in execute(); param1 to param3 hold a count, a
   * target position or a direction depending on the code; param4 is a direction word for
   * COMMAND_BORN.
   */
  public static class Command
  {
    private byte command;
    private int param1;
    private int param2;
    private int param3;
    /**
     * Progress across frames, reset by init() and commandEnd(); it counts frames walked or
     * animation loops finished, depending on the code.
     */
    private int count;
    private String param4;
    private AbstractActor actor;
    private AbstractActor newActor;

    /**
     * Copies parameters and progress but not the actor, which the owning Commands sets. The
     * spawned newActor object is shared, not copied.
     */
    protected Command clone()
    {
      Command cmd = new Command();
      cmd.command = this.command;
      cmd.param1 = this.param1;
      cmd.param2 = this.param2;
      cmd.param3 = this.param3;
      cmd.param4 = this.param4;
      cmd.count = this.count;
      cmd.newActor = this.newActor;
      return cmd;
    }

    private void init() {
      this.count = 0;
    }

    public void setCommand(byte command) {
      this.command = command;
    }

    public void setParam1(int param1) {
      this.param1 = param1;
    }

    public void setParam2(int param2) {
      this.param2 = param2;
    }

    public void setParam3(int param3) {
      this.param3 = param3;
    }

    public void setParam4(String param4) {
      this.param4 = param4;
    }

    public void setNewActor(AbstractActor newActor) {
      this.newActor = newActor;
    }

    /**
     * Runs one frame of this step and returns true while it needs more frames, false once it is
     * done.
     */
    public boolean execute() {
      boolean running = true;

      switch (this.command)
      {
      // Walks for param1 + 1 frames. With param1 = 2, counts 0 and 1 are bumped on the first two
      // frames, and the third frame stands the actor and ends the step.
      case COMMAND_WALK:
        this.actor.walk();
        if (this.count >= this.param1) {
          this.actor.stand();

          running = commandEnd();
        } else {
          this.count += 1;
        }

        break;
      // The first frame sets the target (param1, param2) and either starts a line change to param3
      // or starts walking, also firing for the fire variant. Later frames only wait for arrival.
      case COMMAND_WALK_TO:
      case COMMAND_WALK_FIRE_TO:
        if (this.count == 0) {
          this.actor.moveTo(this.param1, this.param2);
          if (this.param3 != this.actor.getZ()) {
            this.actor.changeLine(this.param3);
          } else {
            this.actor.walk();
            if (this.command == COMMAND_WALK_FIRE_TO) {
              this.actor.startFire();
            }
          }
        }

        // When the line-change animation finishes, walking starts toward the target set on the
        // first frame.
        if ((this.actor.getState() == Constant.ACTOR_STATE_CHANGELINE) && 
          (this.actor.getAni().isActionEnd(this.actor.getActId(), this.actor.getFrame())))
          this.actor.walk();
        if (this.actor.isArrived()) {
          this.actor.stopFire();
          this.actor.stand();

          running = commandEnd();
        } else {
          this.count += 1;
        }

        break;
      // Same flow as the walk-to case, but the actor drops instead of walking and disappears on
      // arrival.
      case COMMAND_DROP_TO:
      case COMMAND_DROP_FIRE_TO:
        if (this.count == 0) {
          this.actor.moveTo(this.param1, this.param2);
          if (this.param3 != this.actor.getZ()) {
            this.actor.changeLine(this.param3);
          } else {
            this.actor.drop();
            if (this.command == COMMAND_DROP_FIRE_TO) {
              this.actor.startFire();
            }
          }
        }

        if ((this.actor.getState() == Constant.ACTOR_STATE_CHANGELINE) && 
          (this.actor.getAni().isActionEnd(this.actor.getActId(), this.actor.getFrame())))
          this.actor.drop();
        if (this.actor.isArrived()) {
          this.actor.stopFire();
          this.actor.disappear();

          running = commandEnd();
        } else {
          this.count += 1;
        }

        break;
      // count starts at 1 and gains one at each end of the action animation. The step ends when
      // count exceeds param1, so param1 = 2 fires through two full loops (1 to 2, then 2 to 3).
      case COMMAND_FIRE:
        if (this.count == 0) {
          this.actor.startFire();
          this.count = 1;
        }
        if (this.actor.getAni().isActionEnd(this.actor.getActId(), this.actor.getFrame())) this.count += 1;
        if (this.count > this.param1) {
          this.actor.stopFire();
          this.actor.stand();

          running = commandEnd();
        }

        break;
      case COMMAND_STAND:
        this.actor.stand();
        if (this.count >= this.param1) {
          running = commandEnd();
        } else {
          this.count += 1;
        }

        break;
      // count gains one per finished jump animation; the step ends after param1 loops, or at once
      // when param1 is zero or less.
      case COMMAND_JUMP:
        this.actor.jump();
        if (this.actor.getAni().isActionEnd(this.actor.getActId(), this.actor.getFrame())) this.count += 1;
        if (this.count >= this.param1) {
          this.actor.stand();

          running = commandEnd();
        }

        break;
      case COMMAND_JUMP_TO:
        this.actor.jump();
        break;
      case COMMAND_DISAPPEAR:
        this.actor.disappear();

        running = commandEnd();
        break;
      case COMMAND_CHANGELINE:
        break;
      // Places the actor at (param1, param2) on line param3, facing the param4 direction, then
      // waits for that animation to end before standing.
      case COMMAND_BORN:
        if (this.count == 0) {
          byte dir = 0;
          if (this.param4 != null) {
            this.param4 = this.param4.toLowerCase();
            // Matched without regard to case; null or any other word leaves direction 0.
            if (this.param4.equals("left"))
              dir = Gameable.WEST;
            else if (this.param4.equals("right"))
              dir = Gameable.EAST;
            else if (this.param4.equals("down"))
              dir = Gameable.SOUTH;
            else if (this.param4.equals("up")) {
              dir = Gameable.NORTH;
            }
          }
          this.actor.born(this.param1, this.param2, this.param3, dir);
          this.count = 1;
        }
        if (this.actor.getAni().isActionEnd(this.actor.getActId(), this.actor.getFrame())) {
          this.actor.stand();

          running = commandEnd();
        }

        break;
      // One-frame step; param1 is cast to a byte direction.
      case COMMAND_TURN:
        this.actor.turn((byte)this.param1);

        running = commandEnd();
        break;
      // Spawns newActor at this actor's position plus offsets, on its line and facing its
      // direction. It then arms the new actor's script with param1 as the repeat delay and param2
      // as the first delay. Without a newActor that has a script nothing spawns, but the step
      // still ends.
      case COMMAND_CREATEACTOR:
        if ((this.newActor != null) && (this.newActor.getCommands() != null)) {
          this.newActor.born(this.actor.getX() + this.actor.getOffX(), this.actor.getY() + this.actor.getOffY(), 
            this.actor.getZ(), this.actor.getDirection());
          this.newActor.stand();
          this.newActor.getCommands().schedule(this.param1, this.param2);
        }

        running = commandEnd();
        break;
      case COMMAND_WALK_FIRE:
      case COMMAND_DROP:
      case COMMAND_DROP_FIRE:
      }

      return running;
    }

    /**
     * Resetting count lets the step start from zero on the next pass; returning false tells the
     * caller to advance.
     */
    private boolean commandEnd() {
      this.count = 0;
      return false;
    }
  }
}
