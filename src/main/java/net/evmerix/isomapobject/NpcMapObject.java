/*
 * Drives a non-player character from a scripted list of NpcCommand entries copied from its
 * NpcData. CheckRequireIds decides from generator counts and progress ids whether the character is
 * active; inactive ones skip Render and Update and can release the tile they block.
 * UpdateInteraction, given the player, either watches for a touch, which shows the interact window
 * or forces activation, or, once activated, calls ProcessCommands, which runs one command per call
 * while _processing is false. Walk, wait, say and startbattle set _processing, which is cleared by
 * FinishedWalking, the timer, the textbox finishing or ReturnedFromBattle respectively.
 */
package net.evmerix.isomapobject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.data.MapObjectData;
import net.evmerix.data.NpcCommand;
import net.evmerix.data.NpcData;
import net.evmerix.data.SpriteData;
import net.evmerix.isomap.AdventureMap;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomap.PathNode;
import net.evmerix.isomap.PathNodeFinder;
import net.evmerix.parse.UserInfoService;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowAnchorWorldMapButton;
import net.evmerix.ui.window.UIWindowNpcInteract;
import net.evmerix.ui.window.UIWindowQuestRequirementPopup;
import net.evmerix.ui.window.UIWindowTextbox;

public class NpcMapObject extends MovingMapObject {

	/**
	 * True while the command script is running. It is separate from _active, which records whether
	 * the requirements are met.
	 */
	private boolean _activated;
	private NpcData _npcData;
	private int _currentCommandIndex;
	private Array<NpcCommand> _commands;
	/**
	 * Set once the index has passed the last command. Together with the player leaving, it ends
	 * activation.
	 */
	private boolean _finished;
	/**
	 * While true, no further command starts.
	 */
	private boolean _processing;
	/**
	 * Millisecond deadline of a wait command. Zero means no timer is pending.
	 */
	private long _waitFinishedTime;
	/**
	 * Lowercased name of the last command run, used to decide how _processing gets cleared.
	 */
	private String _currentCommand;
	private boolean _active;
	
	public NpcMapObject(SpriteData spriteData) {
		super(spriteData);
		_commands = new Array<NpcCommand>();
		// Every frame array holds only frame 0, so moving does not animate unless the data or a
		// setanim command says otherwise. Each array is still a distinct object, so the identity
		// checks in StopWalking keep working.
		_walkFront = new int[] { 0 };
		_walkBack = new int[] { 0 };
		_standFront = new  int[] { 0 };
		_standBack = new int[] { 0 };
		// At 60 frames per second this reaches the 0.8 step threshold in about 24 frames.
		_moveSpeed = 2.0f;
		_currentCommand = "";
		_active = true;
	}
	
	public NpcMapObject(NpcData npc) {
		super(DataFactory.GetSprite(npc.sprite));
		_walkFront = new int[] { 0 };
		_walkBack = new int[] { 0 };
		_standFront = new  int[] { 0 };
		_standBack = new int[] { 0 };
		
		_active = true;
		_moveSpeed = 2.0f;
		_currentCommand = "";
		_touchCheckDistance = npc.touchDistance;
		_commands = new Array<NpcCommand>();
		PopulateNpcData(npc);
		
		// The position is applied only when at least two coordinate values are given.
		if (npc.coordinate != null && npc.coordinate.length > 1) {
			SetOnLocation(npc.coordinate[0], npc.coordinate[1], true);
		}
	}
	
	@Override
	public void Render() {
		if (_active) {
			super.Render();
		}
	}
	
	@Override
	public void Update() {
		if (_active) {
			super.Update();
		}
	}
	
	@Override
	public void UserInfoPopulated() {
		if (_npcData != null) {
			CheckRequireIds();
		}
	}
	
	/**
	 * Ends a walk command, marks the end tile occupied and tells the map so that other paths route
	 * around the character.
	 */
	@Override
	protected void FinishedWalking() {
		_processing = false;
		PathNodeFinder.SetNodeOccupied(MathUtils.floor(_gamePosition.x), MathUtils.floor(_gamePosition.y), true);
		IsometricMap.PathChanged();
	}
	
	@Override
	protected void StartedWalking() {
		PathNodeFinder.SetNodeOccupied(MathUtils.floor(_gamePosition.x), MathUtils.floor(_gamePosition.y), false);
	}
	
	@Override 
	public void InteractButtonPressed() {
		// Starts the script from the first command. It is ignored while a script is already
		// running.
		if (!_activated) {
			_activated = true;
			_currentCommandIndex = 0;
		}
	}
	
	private void PopulateNpcData(NpcData npcData) {
		_npcData = npcData;
		
		if (_npcData.animationSpeed > 0) {
			SetAnimationSpeed(_npcData.animationSpeed);
		}
		
		if (_npcData.defaultAnimation != null && _npcData.defaultAnimation.length > 0) {
			SetAnimation(_npcData.defaultAnimation);
		}
		
		if (_npcData.mirrored) {
			SetFlipHorizontal(true);
		}
		
		// Replaces the command list with the data's commands, so later removals of expiring
		// commands do not touch the NpcData list.
		if (_npcData.npcCommands != null) {
			// Copy over the commands
			_commands.clear();
			_commands.addAll(_npcData.npcCommands);
		}
		
		CheckRequireIds();
		
		// The character's configured tile is blocked only while it is active and set to obstruct.
		if (_active && _npcData.obstruct) {
			PathNodeFinder.SetNodeOccupied(_npcData.coordinate[0], _npcData.coordinate[1], true);
		}
	}
	
	/**
	 * A requirement of zero means no check. For example, with generatorRequirement 3 and two
	 * generator ids it is inactive, and with a maximum of 5 and six ids it is also inactive.
	 * Otherwise a requireId of "a,!b" stays active only if "a" is present and "b" absent. Any
	 * failing key leaves it false, and replace strips every "!" in the key.
	 */
	private void CheckRequireIds() {
		if (_npcData.generatorRequirement > 0 && LocalData.GeneratorIds.size < _npcData.generatorRequirement) {
			
	    	_active = false;
		}
		else if (_npcData.maximumGeneratorRequirement > 0 && LocalData.GeneratorIds.size > _npcData.maximumGeneratorRequirement) {
	    	_active = false;
		}
		else {
	    	_active = true;
			if (_npcData.requireId != null && _npcData.requireId.length() > 0) {
				// Comma separated progress ids; a leading "!" means the id must be absent
				String[] splitKeys = _npcData.requireId.split(",");
				for (String key : splitKeys) {
					if (key.startsWith("!")) {
						String id = key.replace("!", "");
						if (LocalData.ProgressIds.contains(id, false)) {
							_active = false;
						}
					}
					else {
						
						if (!LocalData.ProgressIds.contains(key, false)) {
							_active = false;
						}
					}
				}			
			}
		}
	}
	
	@Override
	public void Populate(MapObjectData mapObjectData) {
		super.Populate(mapObjectData);
		
		// Looks up this object's NpcData by _netId and applies it when found.
		if (_netId != null && NpcData.Npcs.containsKey(_netId)) {
			_npcData = NpcData.Npcs.get(_netId);
			PopulateNpcData(_npcData);
		}
	}
	
	@Override
	public void RefreshState(boolean addNpc) {
		if (_npcData == null) {
			return;
		}
	    // When adding, the requirements are rechecked and the tile is blocked if the character
	    // turned out active. Otherwise only a currently active character is rechecked, and its
	    // tile is freed if it has just become inactive.
	    if (addNpc) {
	    	CheckRequireIds(); // do we have requirement?
	    	if (_active) { // have requirement
		    	if (_npcData.obstruct) {
		    		PathNodeFinder.SetNodeOccupied(_npcData.coordinate[0], _npcData.coordinate[1], true);
		    	}
		    }
	    }
	    else if (_active) {
	    	
	    	CheckRequireIds(); 

	    	if (!_active) { // remove if we had obstruct
	    		if (_npcData.obstruct) {
	    			PathNodeFinder.SetNodeOccupied(_npcData.coordinate[0], _npcData.coordinate[1], false);
	    		}
	    	}
	    }
	}
	
	
	
	/**
	 * Runs at most one command per call, and only while nothing is in progress. A name with no
	 * matching branch does nothing but still uses up its slot. After the last command, the next
	 * call sets _finished.
	 */
	private void ProcessCommands() {
		if (_currentCommandIndex < _commands.size) {
			if (!_processing) {
				NpcCommand command = _commands.get(_currentCommandIndex);
				_currentCommand = command.command.toLowerCase();
				
				if (_currentCommand.equals("disableplayer")) {
					AdventureMap.DisablePlayer();
					// Besides disabling the player, it cancels the player's walk, recomputes its
					// paths and makes it ignore FindPath until the touch is released, so a touch
					// that is still held cannot start a new walk.
					AdventureMap.GetPlayer().WaitForTouchUp();
					AdventureMap.GetPlayer().Stop();
					AdventureMap.GetPlayer().RefreshPath();
				}
				else if (_currentCommand.equals("enableplayer")) {
					
					AdventureMap.EnablePlayer();
				}
				else if (_currentCommand.equals("focusonme")) {
					ProcessFocusCommand(this);
				}
				else if (_currentCommand.equals("jump")) {
					ProcessJump(command);
				}
				else if (_currentCommand.equals("walk")) {
					ProcessWalkCommand(command);
				}
				else if (_currentCommand.equals("face")) {
					ProcessFaceCommand(command);
				}
				else if (_currentCommand.equals("playsound")) {
					ProcessPlaySoundCommand(command);
				}
				else if (_currentCommand.equals("say")) {
					ProcessSayCommand(command);
				}
				else if (_currentCommand.equals("showquest")) {
					UserInterface.QueueItem(new UIWindowQuestRequirementPopup(_npcData));
				}
				else if (_currentCommand.equals("submitid")) {
					UserInfoService.SubmitUserProgressId(command.stringValue);
					AdventureMap.ProgressIdSubmitted();
				}
				else if (_currentCommand.equals("wait")) {
					ProcessWaitCommand(command);
				}
				else if (_currentCommand.equals("setanim")) {
					ProcessSetAnimationCommand(command);
				}
				else if (_currentCommand.equals("showtutorial")) {
					ProcessShowTutorialCommand(command);
				}
				else if (_currentCommand.equals("startbattle")) {
					ProcessStartBattleCommand(command);
				}
				else if (_currentCommand.equals("gold")) {
					ProcessGoldCommand(command);
				}
				// An expiring command is removed from this character's list, so the next command
				// slides into the same index, and later runs of the script skip it.
				if (command.expires) {
					_commands.removeIndex(_currentCommandIndex);
				}
				else {
					_currentCommandIndex++;
				}
			}
		}
		else {
			_finished = true;
		}
	}
	
	private void ProcessShowTutorialCommand(NpcCommand command) {
		
		// Only the value "map" has an effect.
		if (command.stringValue != null && command.stringValue.equals("map")) {
			UIWindowAnchorWorldMapButton.EnableFromTutorial();
		}
	}
	
	private void ProcessGoldCommand(NpcCommand command) {
		if (command.numValue > 0) {
			// Only positive amounts are granted, truncated to an int.
			LocalData.RewardSoft((int)command.numValue);
			Resources.PlaySound("purchase01.snd");
		}
	}
	
	private void ProcessSetAnimationCommand(NpcCommand command) {
		
		if (command.stringValue != null) {
 
		      // A value of "0,1,2" yields frames {0, 1, 2}. A non-numeric entry is left at 0, the
		      // array's default.
		      String[] frames = command.stringValue.split(",");
			  int[] anim = new int[frames.length];
			  for (int i = 0; i < frames.length; i++) {
                  if (LocalData.IsNumeric(frames[i])) {
                     anim[i] = Integer.parseInt(frames[i]);
                  }
              }
              SetAnimation(anim);
		}
	}
	
	

	private void ProcessWaitCommand(NpcCommand command) {
		// numValue is in seconds, so 1.5 becomes 1500 ms. UpdateInteraction checks the deadline.
		long ms = (long)(command.numValue * 1000);
		_waitFinishedTime = TimeUtils.millis() + ms;
		_processing = true;
	}
	
	private void ProcessPlaySoundCommand(NpcCommand command) {
		Resources.PlaySound(command.stringValue);
	}
	
	private void ProcessJump(NpcCommand command) {
		// A value that is not positive falls back to a jump speed of 3.
		Jump(command.numValue > 0 ? command.numValue : 3);
	}
	
	/**
	 * 0 is up-left, 1 down-right, 2 up-right, and any other value down-left.
	 */
	private void ProcessFaceCommand(NpcCommand command) {
		if (command.numValue == 0) {
			FaceUpLeft();
		}
		else if (command.numValue == 1) {
			FaceDownRight();
		}
		else if (command.numValue == 2) {
			FaceUpRight();
		}
		else {
			FaceDownLeft();
		}
	}
	
	private void ProcessWalkCommand(NpcCommand command) {
		
		_processing = true;
		_currentPath.clear();
		
		if (command.stringValue != null) {
			
			// Override the move speed of object
			if (command.numValue > 0) {
				// The override stays on _moveSpeed for later moves as well.
				_moveSpeed = command.numValue;
			}
			
			 int currentX = (int)MathUtils.floor(_gamePosition.x);
			 int currentY = (int)MathUtils.floor(_gamePosition.y);
			 
			  char[] chrs = new char[command.stringValue.length()];
			  command.stringValue.getChars(0, chrs.length, chrs, 0);
			  
			  // Each pair is a direction letter followed by a single digit step count
			  for (int index = 0; index < chrs.length; index += 2) {
			     // A pair whose second character is not a digit is skipped. For example, "r3u2"
			     // adds three nodes stepping +x and then two stepping +y, each centred on its tile
			     // at z 0. Because the count is a single digit, longer runs need repeated pairs
			     // such as "r9r3". An unrecognised letter adds nodes on the unchanged tile.
			     if (chrs.length > index + 1 && LocalData.IsNumeric("" + chrs[index+1])) {
			        char chr = chrs[index]; 
			        int amount = Integer.parseInt("" + chrs[index+1]);
		     
			        for (int step = 0; step < amount; step++) {
			           
			           if (chr == 'd') {
			        	   currentY--;
			           }
			           else if (chr == 'u') {
			        	   currentY++;
			           }
			           else if (chr == 'l') {
			        	   currentX--;
			           }
			           else if (chr == 'r') {
			        	   currentX++;
			           }
		               
		               PathNode node = new PathNode();
			           node.X = currentX;
			           node.Y = currentY;
			           node.Vector = new Vector3(node.X + 0.5f, node.Y + 0.5f, 0);
			           _currentPath.add(node);
			        } 
			     }
			  }
			  
			  StartedWalking();
		}
	}
	
	private void ProcessFocusCommand(MapObject target) {
		IsometricMap.FloatTowards(target);
	}

	private void ProcessSayCommand(NpcCommand command) {
		int portrait = (int)command.numValue;
		String dialogue = command.stringValue;
		UIWindowTextbox.QueueText(dialogue, true, portrait);
		
		// Consecutive say commands are queued together, and only the last one of a run starts the
		// textbox and blocks. With say, say, wait, the first say advances at once, and the second
		// shows both texts and holds until UIWindowTextbox reports it has finished.
		if (_commands.size <= _currentCommandIndex + 1 || (_commands.size > _currentCommandIndex + 1 && !_commands.get(_currentCommandIndex + 1).command.equalsIgnoreCase("say"))) {
			UIWindowTextbox.StartQueuedText();
		
			_processing = true;
		}
	}
	
	private void ProcessStartBattleCommand(NpcCommand command) {
		int level = (int)command.numValue;
		String battlegroup = command.stringValue;
		
		AdventureMap.InitiateStagedBattle(level, battlegroup);
		// Stays blocked until ReturnedFromBattle clears it.
		_processing = true;
	}
	
	@Override
	protected void ShowInteractWindow() {
		// Shown only when there are commands, no window is open yet and no map switch is in
		// progress. It is placed 300 units above the sprite's top-left corner in UI coordinates.
		if (_commands.size > 0 && _interactWindow == null && !this._isMapSwitching) {
			Point p = Resources.GetUiPoint((int)_displayRectangle.x, (int)_displayRectangle.y - 300);
			_interactWindow = new UIWindowNpcInteract(this, p.X, p.Y);
			UserInterface.QueueItem(_interactWindow);
		}
	}
	
	@Override
	protected void HideInteractWindow() {
		if (_interactWindow != null) {
			_interactWindow.Close();
			_interactWindow = null;
		}
	}
	
	@Override
	public void ReturnedFromBattle() {
		if (_processing && _currentCommand != null && _currentCommand.equals("startbattle")) {
			_processing = false;
		}
	}
	
	@Override
	protected void UpdateInteractionWindow() {
		// Set the window position
		if (_interactWindow != null) {
			// Follows the sprite's horizontal centre, 350 units above its top edge.
			Point p = Resources.GetUiPoint((int)(_displayRectangle.x + (_displayRectangle.width / 2)), (int)_displayRectangle.y - 350);
			_interactWindow.SetTargetPosition(p.X, p.Y);
		}
	}
	
	@Override
	public void UpdateInteraction(MapObject player) {
		
		// Because | binds tighter than &&, this reads _npcData != null && (_active | _activated),
		// so a running script continues even if the character has become inactive.
		if (_npcData != null && _active | _activated) {
			// If not activated, check for touch
			if (!_activated) {
				if (IsTouching(player)) {
					// Forced interaction starts the script on touch with no window, but only when
					// there are commands.
					if (_npcData.forceInteract) {
						if (_commands.size > 0) {
							_activated = true;
							_currentCommandIndex = 0;
						}
					}
					else {
						ShowInteractWindow();
					}
				}
				else if (!IsTouching(player)) {
					HideInteractWindow();
				}
			}
			else { // We are activated, process commands
				ProcessCommands();
				if (!_processing) {
					// Activation ends only when the script has finished and the player is no
					// longer touching, so a forced script does not restart while the player is
					// still standing there.
					if (!IsTouching(player) && _finished) {
						_activated = false;
						_finished = false;
					}
				}
				else { // We are processing, check for wait
					
					// A say command ends when the textbox finishes, and a wait ends at its
					// deadline. A walk or a battle leaves _waitFinishedTime at 0 and is cleared by
					// FinishedWalking or ReturnedFromBattle.
					if (_currentCommand.equals("say")) {
						_processing = !UIWindowTextbox.Finished();
					}
					else if (_waitFinishedTime != 0 && TimeUtils.millis() >= _waitFinishedTime) {
						_waitFinishedTime = 0;
						_processing = false;
					}
				}
			}
	    }
	}
}
