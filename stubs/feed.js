// Stand-in for the app feed and click service (api.feed-network.example): an HTTP server on port 80
// that serves the items of feed.json by category and logs click reports.
const http = require('http');
const items = require('./feed.json');

http.createServer((req, res) => {
    let m = req.url.match(/^\/1\.2\/appfeed\/[^/]+\/([^/]+)\/$/);
    if (req.method === 'GET' && m) {
        res.setHeader('Content-Type', 'application/json');
        return res.end(JSON.stringify([{item: items.filter(i => m[1] === '0' || i.category === m[1])}]));
    }
    m = req.url.match(/^\/1\.2\/click\/[^/]+\/([^/]+)\/([^/]+)\/([^/]+)\/$/);
    if (req.method === 'HEAD' && m) {
        console.log(`click device=${m[1]} package=${m[2]} type=${m[3]}`);
        return res.end();
    }
    res.statusCode = 404;
    res.end();
}).listen(80);
