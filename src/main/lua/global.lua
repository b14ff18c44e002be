-- 全局：创建主角（新游戏时 GameMainLogic.newGame 也调用 createPlayer）
function createPlayer()
	return game.createActor{MainActor = true, subclass = 0, animation = "Player.xani",
		MaxHp = 100, Hp = 100, MaxMp = 50, Mp = 50}
end

createPlayer()
