-- Level 1, the docks (map point 0, game.enterGame(0)). Scene.loadLevel runs this chunk and
-- then keeps the global event(code, a, b). Enemies start with command 15 (born) and their
-- lists repeat, so a killed enemy is born again; the level is won after KILLS enemy deaths
-- and lost when the player's death is over. The commander hands out grenades: a tap above the
-- player throws one there (Player.keyEventHandler), as the fire key throws one at the sights.
local KILLS, MAP_ITEM = 6, 21
local killed, dying = 0, false

game.loadSound("bgm.ogg")
game.loadMap("level1.xmap", false, 0, false, nil)
local player = game.createActor{MainActor=true, animation="Player.xani", subclass=0,
	x=240, y=700, z=6, visable=true}
game.setCameraFocus(player)
game.awardPlayer{item={14, 4, 4}}

-- pools the actors take bullets, blasts and smoke from (Scene.getFreeActor)
game.createActor({actortype=2, animation="bullet.xani"}, 12)
game.createActor({actortype=5, animation="blast.xani"}, 16)
game.createActor({actortype=6, animation="smoke.xani"}, 8)

createEnemy({actortype=0, subclass=0, animation="soldier.xani", Hp=5, MaxHp=5, drop=50, drop_prob=200,
	fire=fireTable(0, 1, 1, 6, -24)},
	{{15, 100, 330, 0, "right"}, {1, 12}, {2, 2}, {3, 8}, {1, 6}, {2, 2}, {16, 4}, {3, 8}, {16, 8}},
	1000, 3000)
createEnemy({actortype=0, subclass=0, animation="soldier.xani", Hp=5, MaxHp=5, drop=51, drop_prob=60,
	fire=fireTable(0, 1, 1, 6, -28)},
	{{15, 300, 400, 1, "left"}, {1, 10}, {2, 2}, {5, 180, 400, 1}, {1, 8}, {2, 2}, {5, 300, 400, 1}},
	1000, 4000)
createEnemy({actortype=0, subclass=0, animation="soldier.xani", Hp=5, MaxHp=5, fire=fireTable(0, 0, 1, 6, -36)},
	{{15, 80, 550, 3, "right"}, {1, 16}, {2, 3}, {13}}, 2000, 5000)
createEnemy({actortype=3, subclass=0, animation="armour.xani", Hp=20, MaxHp=20, drop=50, drop_prob=100,
	fire=fireTable(0, 0, 1, 0, -20)},
	{{15, 400, 330, 0, "left"}, {1, 15}, {2, 2}, {3, 10}, {1, 10}, {2, 2}, {16, 8}, {3, 10}, {16, 4}},
	1500, 3500)
createEnemy({actortype=4, subclass=0, animation="aeroplane.xani", Hp=12, MaxHp=12, fire=fireTable(0, 1, 1, 0, 12)},
	{{15, 240, 150, 0, "right"}, {1, 10}, {2, 3}, {3, 6}, {16, 4}, {3, 12}, {16, 8}, {3, 6}},
	3000, 6000)
game.createActor{actortype=1, subclass=0, animation="building.xani", x=390, y=480, z=2, visable=true,
	Hp=30, MaxHp=30, Smoke=1, Fragment=6, drop=50, drop_prob=200}

game.sceneEffect{effect=0, wind=1, color=0xa0b4c8}
game.dialog{Height=200, dialog={{name="指挥官", content="僵尸兵占领了码头。带上这些手雷，消灭六个敌人，夺回通往丛林的地图！"}}}
game.tip{x=40, y=300, tip="方向键移动准星自动射击，点击敌人投掷手雷，1、3键左右移动，7、9键换枪。", color=0xffffff}

function event(code, a, b)
	if code ~= 2 then return end
	if a == player then
		-- Player.changeState sends no event for state 8 and ignores every state but 0 once the
		-- game is over, so the level is lost where the death ends: state 0 after dying (7).
		if b == 7 then dying = true elseif b == 0 and dying then game.gameOver(false) end
		return
	end
	if b ~= 7 or dying then return end
	killed = killed + 1
	game.awardPlayer{exp=10}
	if killed == KILLS then
		game.awardPlayer{exp=50, item={MAP_ITEM}}
		game.gameOver(true)
	end
end
