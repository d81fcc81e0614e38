English





Русский
Yes
No
Sound
Loading
Press any key
Quick game
Adventure
Options
High scores
Help
More games
Vibration
Language
Reset progress
Erase all saved progress?
All progress has been erased.
Controls
How to play
About
Up
Fire
Down
Move left
Move right
Keys 2, 4, 5, 6 and 8 work too
A chain of balls rolls along the path. Move the launcher with left and right and fire with 5 or the fire key. A ball that hits the chain joins it; three or more of a kind in a row vanish and score. Runs that follow one another raise the combo. Catch the falling items with the launcher for power-ups. Clear the whole chain before it reaches the end of the path.
Curves of Desire. A ball-chain shooter in three kingdoms of six levels each. Thank you for playing!
Continue
New
Main menu
Player
Player 1
Player 2
Player 3
Player 4


Clear
Clear this player's progress?
The player's progress has been cleared.
Keys 2 to 9 write, press again for the next letter, * deletes, left soft key confirms, right soft key cancels
Enter your name
Alexandria
Giza
Saqqara
Dendera
Thebes
Abu Simbel
Lower kingdom
Middle kingdom
Upper kingdom
Choose a kingdom
Results
Press 5 or fire to start






Restart
Exit game
Pause
Quit to the main menu?
Exit the game?
The chain reached the end. Try again?
You have crossed every kingdom. Your journey is complete!
Runs of
Best combo
Score
Slow: the chain rolls slower for a while.
Stop: the chain stands still for a while.
Wildcard: the next ball matches any colour.
Bomb: the next ball clears the balls around it.
Rush: the chain rolls faster for a while.
Blink: the chain flickers for a while.
Power-ups
Slow
Stop
Wildcard
Bomb
Rush
Blink











































































